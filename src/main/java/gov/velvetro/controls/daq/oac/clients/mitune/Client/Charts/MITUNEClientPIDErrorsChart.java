package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 
 * Tune Error data chart
 * 
 */
public class MITUNEClientPIDErrorsChart extends MITUNEClientChart {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MITUNEClientPIDErrorsChart.class.getName());
	
	/**
	 * Null until setMask is called, and setPIDErrors reads it without a check, so setMask must
	 * come first. A true entry hides the point at that index.
	 */
	private boolean[] mask;
	/**
	 * Length of every x and y array handed to the renderers. The mask must not be longer than
	 * this.
	 */
	private int indexCount;
	
	/**
	 * Tune errors data chart
	 * 
	 * @param title title of the chart
	 * @param xAxisTitles string for labeling the X axis data points
	 * @param indexCount max number of data points
	 */
	public MITUNEClientPIDErrorsChart(final String title, final String[] xAxisTitles, final int indexCount) {
		super();
		this.indexCount = indexCount;
		
		// Proportional error
		final MITUNEClientNonContigiousDataChartRenderer proportionalChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		// Caps each renderer at one marker per category position.
		proportionalChartRenderer.setMaxMarkersCount(indexCount);
		proportionalChartRenderer.setDataSource(new DefaultDataSource());
		proportionalChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("P Errors"));	
		proportionalChartRenderer.setStyle(0, new Style(Color.red.darker(), new Color(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue(), 255)));
		
		// Integral error
		final MITUNEClientNonContigiousDataChartRenderer integralChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		integralChartRenderer.setMaxMarkersCount(indexCount);
		integralChartRenderer.setDataSource(new DefaultDataSource());
		integralChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("I Errors"));	
		integralChartRenderer.setStyle(0, new Style(Color.green.darker(), new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 255)));
		
		// Derivative error
		final MITUNEClientNonContigiousDataChartRenderer derivativeChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		derivativeChartRenderer.setMaxMarkersCount(indexCount);
		derivativeChartRenderer.setDataSource(new DefaultDataSource());
		derivativeChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("D Errors"));	
		derivativeChartRenderer.setStyle(0, new Style(Color.blue.darker(), new Color(Color.blue.getRed(), Color.blue.getGreen(), Color.blue.getBlue(), 255)));
			
		// Proportional applied error
		final MITUNEClientNonContigiousDataChartRenderer proportionalToleranceChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		proportionalToleranceChartRenderer.setMaxMarkersCount(indexCount);
		proportionalToleranceChartRenderer.setDataSource(new DefaultDataSource());
		proportionalToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("P Applied Errors"));
		proportionalToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.red.darker(), 
				new Color(Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue(), 255)));
		
		// Integral applied error
		final MITUNEClientNonContigiousDataChartRenderer integralToleranceChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		integralToleranceChartRenderer.setMaxMarkersCount(indexCount);
		integralToleranceChartRenderer.setDataSource(new DefaultDataSource());
		integralToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("I Applied Errors"));
		integralToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.green.darker(), 
				new Color(Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue(), 255)));
		
		// Derivative applied error
		final MITUNEClientNonContigiousDataChartRenderer quadraticToleranceChartRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
		quadraticToleranceChartRenderer.setMaxMarkersCount(indexCount);
		quadraticToleranceChartRenderer.setDataSource(new DefaultDataSource());
		quadraticToleranceChartRenderer.getDataSource().addDataSet(0, new DefaultDataSet("D Applied Errors"));
		quadraticToleranceChartRenderer.setStyle(0, new Style(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 1f, new float[] { 5, 5 }, 5),
				Color.blue.darker(), 
				new Color(Color.blue.getRed(), Color.blue.getGreen(), Color.blue.getBlue(), 255)));
		
		// Y Axis default range and input range
		getYAxis(0).setRange(-10.0d, 10d);
		getYAxis(0).setVisibleRange(-10.0d, 10d);
		// The fixed -10 to 10 range is only a starting value, because auto ranging is switched on
		// right after.
		getYAxis(0).setAutoRange(true);
		getYAxis(0).setAutoVisibleRange(true);
		
		// Use dynamic step definitions - depends on the input array size
		final MITUNEClientDynamicCategoryStepsDefinition xAxisLabels = new MITUNEClientDynamicCategoryStepsDefinition(xAxisTitles);
		
		// X axis defaults
		getXAxis().setRange(0.0d, indexCount - 1d);
		getXAxis().setVisibleRange(0.0d, indexCount - 1d);
		getXScale().setStepsDefinition(xAxisLabels);
		getXScale().setLabelRotation(0);
		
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
	
	/**
	 * Set data mask
	 * 
	 * @param mask boolean array - true: value is hidden, false: value is visible
	 */
	public void setMask(final boolean[] mask) {
		// The array is stored as given, not copied, so later changes by the caller affect the next
		// setPIDErrors call.
		this.mask = mask;
		
		// Find the first and the last non masked
		double x1 = 0;
		double x2 = 0;
		for(int i=0; i<mask.length;i++){
			if(mask[i] == false){
				x1 = i;
				break;
			}
		}
		for(int i=mask.length-1; i>=0; i--){
			if(mask[i] == false){
				x2 = i;
				break;
			}
		}
		
		// Only the visible range changes. The full range stays 0 to indexCount-1.
		getXAxis().setVisibleRange(x1, x2);
	}
	
	/* 
	 * Set the title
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
	 * Set proportional error data
	 * 
	 * @param data proportional error data
	 */
	public void setProportionalErrors(final double[] data) {
		this.setPIDErrors(data, 0);
	}
	
	/**
	 * Set integral error data
	 * 
	 * @param data integral error data
	 */
	public void setIntegralErrors(final double[] data) {
		this.setPIDErrors(data, 1);
	}
	
	/**
	 * Set derivative error data
	 * 
	 * @param data derivative error data
	 */
	public void setDerivativeErrors(final double[] data) {
		this.setPIDErrors(data, 2);
	}
	
	/**
	 * Set proportional applied error data
	 * 
	 * @param data proportional applied error data
	 */
	public void setProportionalAppliedErrors(final double[] data) {
		this.setPIDErrors(data, 3);
	}
	
	/**
	 * Set integral applied error data
	 * 
	 * @param data integral applied error data
	 */
	public void setIntegralAppliedErrors(final double[] data) {
		this.setPIDErrors(data, 4);
	}
	
	/**
	 * Set derivative applied error data
	 * 
	 * @param data derivative applied error data
	 */
	public void setDerivativeAppliedErrors(final double[] data) {
		this.setPIDErrors(data, 5);
	}
	
	/**
	 * Set P,I, or D error data
	 * 
	 * @param data P,I, or D error data
	 * @param index renderer index for P,I, or D errors
	 */
	private void setPIDErrors(final double[] data, final int index) {
		// New data arrays
		final double[] y = new double[indexCount];
		final double[] x = new double[indexCount];
		
		// Positions that receive no value stay NaN.
		Arrays.fill(y, Double.NaN);
		
		// Determine what data points should be hidden
		int count = 0;
		// Data is packed: only unmasked positions take values, in order. For example, mask
		// {false,true,false} with data {4,7} gives y {4,NaN,7}. Data needs at least as many
		// entries as there are false values in the mask, or an index goes out of bounds. Positions
		// at or beyond mask.length keep x 0 and y NaN.
		for(int i=0; i < mask.length; i++){
			x[i] = i;
			if(!mask[i]){
				y[i] = data[count++];
			}
		}
		
		// Index must be 0-5, matching the addRenderer order in the constructor. The cast relies on
		// data set 0 being the DefaultDataSet created there.
		final DefaultDataSet dataSet = (DefaultDataSet) getRenderer(index).getDataSource().getDataSet(0);
		dataSet.set(x, y);
	}
	
	@Override
	public void repaint() {		
		super.repaint();
	}
}
