package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 
 * Tune Error data chart
 * 
 */
public class MITUNEClientPIDErrorsDateChart extends MITUNEClientChart {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MITUNEClientPIDErrorsDateChart.class.getName());
	
	private ChartAnnotation eventAnnotation;
	private ChartAnnotation statusAnnotation;
	
	/**
	 * Tune errors data chart
	 * 
	 * @param title title of the chart
	 * @param xAxisRange x axis range
	 */
	public MITUNEClientPIDErrorsDateChart(final String title, final DataRange xAxisRange) {
		super();
				
		// Proportional error
		final PolylineChartRenderer proportionalChartRenderer = new PolylineChartRenderer();
		proportionalChartRenderer.setDataSource(new DefaultDataSource());
		proportionalChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("P Errors"));	
		proportionalChartRenderer.setStyle(0, new Style(Color.red.darker(), new Color(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue(), 255)));
		
		// Integral error
		final PolylineChartRenderer integralChartRenderer = new PolylineChartRenderer();
		integralChartRenderer.setDataSource(new DefaultDataSource());
		integralChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("I Errors"));	
		integralChartRenderer.setStyle(0, new Style(Color.green.darker(), new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 255)));
		
		// Derivative error
		final PolylineChartRenderer derivativeChartRenderer = new PolylineChartRenderer();
		derivativeChartRenderer.setDataSource(new DefaultDataSource());
		derivativeChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("D Errors"));	
		derivativeChartRenderer.setStyle(0, new Style(Color.blue.darker(), new Color(Color.blue.getRed(), Color.blue.getGreen(), Color.blue.getBlue(), 255)));
		
		// Proportional applied error
		final PolylineChartRenderer proportionalToleranceChartRenderer = new PolylineChartRenderer();
		proportionalToleranceChartRenderer.setDataSource(new DefaultDataSource());
		proportionalToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("P Applied Errors"));
		proportionalToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.red.darker(), 
				new Color(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue(), 255)));
		
		// Integral applied error
		final PolylineChartRenderer integralToleranceChartRenderer = new PolylineChartRenderer();
		integralToleranceChartRenderer.setDataSource(new DefaultDataSource());
		integralToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("I Applied Errors"));
		integralToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.green.darker(), 
				new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 255)));
		
		// Derivative applied error
		final PolylineChartRenderer quadraticToleranceChartRenderer = new PolylineChartRenderer();
		quadraticToleranceChartRenderer.setDataSource(new DefaultDataSource());
		quadraticToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("D Applied Errors"));
		quadraticToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.blue.darker(), 
				new Color(Color.blue.getRed(), Color.blue.getGreen(), Color.blue.getBlue(), 255)));
		
		// Y Axis default range and input range
		getYAxis(0).setRange(-10.0d, 10d);
		getYAxis(0).setVisibleRange(-10.0d, 10d);
		// The fixed -10 to 10 range is only a starting value, because auto ranging is switched on
		// right after.
		getYAxis(0).setAutoRange(true);
		getYAxis(0).setAutoVisibleRange(true);
		getYScale(0).setTitle("Error");
		
		// X Axis title and input range
		getXAxis().setRange(xAxisRange);
		getXAxis().setVisibleRange(xAxisRange);
		getXScale().setTitle("Time");
		getXScale().setStepsDefinition(new TimeStepsDefinition());

		// Add each chart renderer to the chart
		addRenderer(0, proportionalChartRenderer);
		addRenderer(0, integralChartRenderer);
		addRenderer(0, derivativeChartRenderer);
		addRenderer(0, proportionalToleranceChartRenderer);
		addRenderer(0, integralToleranceChartRenderer);
		addRenderer(0, quadraticToleranceChartRenderer);
		
		setDoubleBuffered(false);
		setVisible(true);
		setLegendVisible(true);		
	}
	
	/*
	 * Set the title of the chart
	 */
	@Override
	public void setTitle(final String title) {
		// The title becomes a 25-pixel-high header label. Its width is read at call time and is 0
		// before the chart has been laid out.
		final JLabel label = new JLabel(title);
		label.setOpaque(true);
		label.setBackground(getBackground());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(getWidth(), 25));		
		setHeader(label);
	}
	
	/**
	 * Add a proportional point to the chart
	 * 
	 * @param time timestamp
	 * @param data proportional data
	 */
	public void addProportionalError(final Date time, final double data) {
		this.addPIDError(time, data, 0);
	}
	
	/**
	 * Add an integral point to the chart
	 * 
	 * @param time timestamp
	 * @param data integral data
	 */
	public void addIntegralError(final Date time, final double data) {
		this.addPIDError(time, data, 1);
	}
	
	/**
	 * Add a derivative point to the chart
	 * 
	 * @param time timestamp
	 * @param data derivative data
	 */
	public void addDerivativeError(final Date time, final double data) {
		this.addPIDError(time, data, 2);
	}
	
	/**
	 * Add a proportional applied point to the chart
	 * 
	 * @param time timestamp
	 * @param data proportional applied data
	 */
	public void addProportionalAppliedError(final Date time, final double data) {
		this.addPIDError(time, data, 3);
	}
	
	/**
	 * Add an integral applied point to the chart
	 * 
	 * @param time timestamp
	 * @param data integral applied data
	 */
	public void addIntegralAppliedError(final Date time, final double data) {
		this.addPIDError(time, data, 4);
	}
	
	/**
	 * Add a derivative applied point to the chart
	 * 
	 * @param time timestamp
	 * @param data derivative applied data
	 */
	public void addDerivativeAppliedError(final Date time, final double data) {
		this.addPIDError(time, data, 5);
	}
	
	/**
	 * Add a point to the chart
	 * 
	 * @param time timestamp
	 * @param data proportional, integral, or derivative data
	 * @param index renderer index
	 */
	private void addPIDError(final Date time, final double data, final int index) {
		// Points are keyed by Date.getTime() in milliseconds. A second point with the same time in
		// the same series is dropped, so the first value for a time is kept.
		setAdjusting(true);		// Don't allow repainting
		
		// Check if adding the point will change the input range of the X axis
		if(time.getTime() > getXAxis().getRange().getMax()) {
			// Shifts the window forward by 20% of its length at both ends, keeping the length. For
			// example, 0..1000 becomes 200..1200. Only one shift happens per call, so a point more
			// than 20% past the old maximum still lies beyond the new one.
			getXAxis().setRange(new DataRange(getXAxis().getRange().getMin() + (getXAxis().getRange().getLength() * .2), getXAxis().getRange().getMax() + (getXAxis().getRange().getLength() * .2)));
			// The visible range follows the full range so the newest points stay in view.
			getXAxis().setVisibleRange(getXAxis().getRange());
			
			// Clean up data points that will no longer be displayed
			for(int i=0; i<getRenderersCount();i++){
				// Cleanup covers all six series, not just the one receiving the point.
				final DefaultDataSet dataSet = (DefaultDataSet) getRenderer(i).getDataSource().getDataSet(0);
				// Groups the removal into one change on this data set, ended below.
				dataSet.setAdjusting(true);
				
				// Ends as the last index whose x is below the new minimum, or 0 if there is none.
				// With ascending x values this marks the end of the leading run of points that
				// have left the window.
				int remove = 0;
				for(int j=0; j<dataSet.getDataCount(); j++){
					if(dataSet.getX(j) < getXAxis().getRange().getMin()){
						remove = j;
					}
				}
				
				dataSet.remove(0, remove);
				dataSet.setAdjusting(false);
			}	
		}
		
		// Add the point if its time isn't already in the data set
		if(!ArrayUtils.contains(((DefaultDataSet) getRenderer(index).getDataSource().getDataSet(0)).getXValues(), time.getTime())){
			((DefaultDataSet) getRenderer(index).getDataSource().getDataSet(0)).add(time.getTime(), data);
		}
		
		// Must be reached on every path, or the chart stays in adjusting mode.
		setAdjusting(false);	// Allow repainting
	}

	@Override
	public void repaint() {		
		super.repaint();
	}
}
