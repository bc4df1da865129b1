/*
 * Shows beam losses as a contour map, with monitor location across X and delay in seconds up Y,
 * driven by notifications from an MIBLMBuffer. The grid has one row per sorted delay and one
 * column per loss monitor, and clear rebuilds it all-zero from the current delays and monitor
 * count. When the selected buffer index changes, the chart walks back through the buffer and draws
 * every event that shares the selected event's base event, one row per event. Single losses
 * arriving live update one cell at a time. A colour-bar legend chart on the east side is built
 * with the same palette bounds.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.Scale;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ContourChartRenderer;

import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.UIManager;

/**
* @class MIBLMEventCycleLossesContourChart
* This class displays cycle losses in a 3D X, Y, Z plot
*
*/
public class MIBLMEventCycleLossesContourChart extends Chart implements MIBLMBufferListener {
	/**
	 * Color palette exponent
	 */
	private  Double colorPalleteExponent = 1D;
	/**
	 * Chart name
	 */
	private String name;
	/**
	 * Losses Min
	 */
	private Double lossesMin;
	/**
	 * Losses Max
	 */
	private Double lossesMax;
	/**
	 * Losses color palette stretch
	 */
	private Boolean isLogarithmic;
	/**
	 * Number of loss monitors 
	 */
	private Integer lossMonitorsCount;
	/**
	 * Contour data set
	 */
	private MIBLMContourChartDataSet dataSet;
	/**
	 * Events buffer
	 */
	private MIBLMBuffer buffer;
	/**
	 * Expected delays 
	 */
	private Integer[] delays;


	/**
	 * Constructor
	 * 
	 * @param name
	 * @param lossesMin
	 * @param lossesMax
	 * @param delays
	 * @param isLogarithmic
	 * @param lossMonitorsCount 
	 * @param buffer
	 */
	public MIBLMEventCycleLossesContourChart(String name,Double lossesMin, Double lossesMax, Integer[] delays, Boolean isLogarithmic, Integer lossMonitorsCount,MIBLMBuffer buffer) {
		// Preconditions: delays must hold at least one non-null value and lossMonitorsCount must
		// be at least one, because the axis ranges read the first and last entries. Arrays.sort
		// reorders the caller's array in place, so row r of the grid holds the r-th smallest
		// delay. Example: delays {500, 100, 250} become {100, 250, 500}, giving rows at 0.1, 0.25
		// and 0.5 seconds.
		super();
		// Sort delays ...
		Arrays.sort(delays);
		// Save parameters
		this.name = name;
		this.lossesMin = lossesMin;
		this.lossesMax = lossesMax;
		this.isLogarithmic = isLogarithmic;
		this.lossMonitorsCount = lossMonitorsCount;
		// The sorted array is kept so that Arrays.binarySearch in the handlers can map a delay in
		// milliseconds to its row index.
		this.delays = delays;
		this.buffer = buffer;
		// Zero-filled initial data
		double[] delaySeconds = new double[delays.length];
		// Column positions are plain monitor indices 0 to count-1; the X labels for them come from
		// the steps definition built from Miblms.MI_BLM_LOCATIONS.
		double[] locations = new double[lossMonitorsCount];
		double[][] losses = new double[delays.length][lossMonitorsCount];
		// Prepare data ....
		for(int i = 0; i < locations.length;i++) { locations[i] = (double)i; }
		// Delays are in milliseconds and become seconds for the Y values, e.g. 250 becomes 0.25.
		for(int i = 0; i < delaySeconds.length;i++) { delaySeconds[i] = ((double)delays[i])/1000D ; }
		for(int i = 0; i < delaySeconds.length;i++) { for(int j = 0; j < losses[i].length;j++) { losses[i][j] = 0D; }}
		// Create data set ..
		this.dataSet = new MIBLMContourChartDataSet(name, locations, delaySeconds, losses, false, true);
		// Create color palette
		ContourChartRenderer renderer = new ContourChartRenderer(new MIBLMContourChartColorPalette(lossesMin,lossesMax,this.colorPalleteExponent,isLogarithmic));
		// With auto-range off, colours stay bound to lossesMin..lossesMax rather than to the
		// current data, so a given loss always maps to the same colour.
		renderer.setColorPaletteAutoRange(false);
		renderer.setDataSet(this.dataSet);
		// Chart data pick interactor ....
		DataPickerInteractor interactor = new DataPickerInteractor();
		interactor.setDisplayDataSetName(false);
		interactor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),Color.WHITE.getGreen(),Color.white.getBlue(),100));
		this.addInteractor(interactor);
		// Chart zoom interactor
		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep(0);
		zoomInteractor.setXZoomAllowed(true);
		zoomInteractor.setYZoomAllowed(true);
		this.addInteractor(zoomInteractor);
		// Customization of steps definition ...
		MIBLMChartLocationsStepsDefinition definition = new MIBLMChartLocationsStepsDefinition(Miblms.MI_BLM_LOCATIONS);
		// Graphic flags
		this.getArea().setMargins(new Insets(10,65,50,10));
		this.addRenderer(renderer);
		// Create titles and labels .
		// Y axis 
		this.getYScale().setTitle("Time (Seconds)");
		// The Y range runs from the smallest to the largest delay in seconds, matching the sorted
		// rows.
		this.getYAxis().setRange(delaySeconds[0],delaySeconds[delaySeconds.length - 1]);
		this.getYAxis().setVisibleRange(delaySeconds[0],delaySeconds[delaySeconds.length - 1]);
		this.getXGrid().setDrawOrder(1);
		this.getXGrid().setVisible(true);
		this.getYGrid().setVisible(false);
		// X axis
		this.getXAxis().setRange(locations[0],locations[locations.length - 1]);
		this.getXAxis().setVisibleRange(locations[0],locations[locations.length - 1]);
		this.getXScale().setStepsDefinition(definition);
		this.getXScale().setTitle("Location");
		this.setAntiAliasingText(true);
		this.setDoubleBuffered(false);
		// Set consistent font style and colors ...
		this.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		this.getXScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		this.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		this.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		this.getYScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		// Chart axis
		this.getYAxis().setRange(((double)delays[0]) / 1000D,((double)delays[delays.length-1]) / 1000D);
		this.getYAxis().setVisibleRange(((double)delays[0]) / 1000D,((double)delays[delays.length-1]) / 1000D);
		// Create a color bar
		Chart legendChart = new Chart();
		// Create fake data set ..
		double[] legendX = {0D,1D};
		double[] legendY = new double[256];
		double[][] legendZ = new double[256][2];
		// The legend is 256 rows by 2 columns with Z equal to Y, so each row paints the palette
		// colour of its own value and the strip reads as a colour bar. Example: lossesMin 0.01 and
		// lossesMax 10 give a step of 9.99 / 256 ≈ 0.039, so rows run from 0 up to 255 × 0.039 ≈
		// 9.95.
		double legendStep = Math.abs(lossesMax - lossesMin) / 256D;
		for(double i = 0; i< 256 ; i+= 1D) {
			legendY[(int)i] = legendStep * i;
			legendZ[(int)i][0] = legendY[(int)i];
			legendZ[(int)i][1] = legendY[(int)i];
		}
		// This palette gets the same isLogarithmic as the contour plot, while the legend's Y scale is always
		// base 10 below.
		ContourChartRenderer legendRenderer = new ContourChartRenderer(new MIBLMContourChartColorPalette(lossesMin,lossesMax,this.colorPalleteExponent,isLogarithmic));
		legendRenderer.setColorPaletteAutoRange(false);
		legendRenderer.setDataSet(new DefaultDataSet3D("Legend", legendX, legendY, legendZ, false, true));
		legendChart.getYScale().setLogarithmic(10D);
		legendChart.getArea().setMargins(new Insets(10,0,50,65));
		legendChart.getXScale().setVisible(false);
		legendChart.getYAxis().setVisibleRange(lossesMin,lossesMax);
		legendChart.getYScale().setPosition(Scale.ScalePosition.RIGHT);
		legendChart.getYScale().setTitle("Rad");
		legendChart.addRenderer(legendRenderer);
		legendChart.setPreferredSize(new Dimension(85,500));
		// -- Color scheme
		legendChart.getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legendChart.getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legendChart.getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		legendChart.getXScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		legendChart.getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		legendChart.getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));;
		legendChart.getYScale().getLabelRenderer().setFont(new Font("Arial",Font.PLAIN,12));
		// The legend is added as a child of this chart at the east edge. The buffer listener is
		// attached only after this point, once the data set, renderer and axes that the handlers
		// touch exist.
		this.add(legendChart,BorderLayout.EAST);
		// Attach to event buffer
		this.buffer.addBufferListener(this);
	}
	
	/**
	 * Retrieve contour chart data set
	 * 
	 */
	@Override
	public MIBLMContourChartDataSet getDataSet() {
		// Returns the contour data set built in the constructor, whose contents clear and the
		// handlers replace or overwrite.
		return this.dataSet;
	}
	
	
	/**
	 * Rebuilds the grid for the event at index. clear zeros every cell, then the loop draws each
	 * event that shares the selected event's base event. Notifications are held during the fill,
	 * and one fireDataChanged over all points redraws it. Example: with delays {100, 250, 500}, an
	 * event at 250 ms fills row 1 at Y 0.25.
	 */
	@Override
	public void handleBufferEventIndexChanged(MIBLMBuffer aBuffer, Integer index) {
		// Clear contour chart
		this.clear();
		// Suspend dataset notifications
		this.dataSet.setAdjusting(true);
		// Event one
		MIBLMClockEvent eventOne = aBuffer.getEvent(index);
		// Walk back from the changed index
		int tmpIndex = index;
		// The walk goes index, index-1 and so on. It stops at the start of the buffer or at the
		// first event whose base event differs, so only the run of same-base events ending at
		// index is drawn.
		while(true) {
			// Termination condition
			if(tmpIndex < 0) { break; } 
			// Event two ...
			MIBLMClockEvent eventTwo = aBuffer.getEvent(tmpIndex);
			// Check if the event belongs to the same base event
			if(!eventTwo.getBaseEvent().equals(eventOne.getBaseEvent())) { break; }
			// Locate delay index
			int delayIndex = Arrays.binarySearch(this.delays,(int)eventTwo.getDelay());
			// Get losses
			Double[] losses = aBuffer.getLosses(eventTwo);
			// Raise data
			for(int i = 0; i < losses.length; i++) {
				// Monitor i's loss is written into column i of the event's delay row. The max with
				// lossesMin keeps values at the palette floor, e.g. 0.001 with lossesMin 0.01 is
				// stored as 0.01. Entries must be non-null because Math.max unboxes them.
				this.dataSet.set(i,delayIndex,i,(double)eventTwo.getDelay() / 1000D, Math.max(this.lossesMin,losses[i]));
			}
			// Decrease count
			--tmpIndex;
		}
		// Refresh chart
		this.dataSet.setAdjusting(false);
		// Covers every point, from 0 to getDataCount() - 1, in one notification.
		this.dataSet.fireDataChanged(0, this.dataSet.getDataCount() - 1);
	}

	/**
	 * Event, losses, super-cycle, intensity and size notifications leave the grid unchanged; only
	 * index changes, single losses, clears and new base events alter it.
	 */
	@Override
	public void handleBufferEventAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event) {
	
	}
	
	@Override
	public void handleBufferLossesAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double[] losses) {

	}
	
	@Override
	public void handleBufferSuperCycleTimeAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double superCycleTime) {
	
	}

	@Override
	public void handleBufferLossAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double loss, Integer index) {
		// Live update of one cell. The event's delay picks the row by binary search on the sorted
		// delays, and index picks the monitor column. Unlike the index handler, there is no
		// setAdjusting bracket around this write.
		this.dataSet.set(index,
			 	         Arrays.binarySearch(this.delays,(int)event.getDelay()),
				         index,
				         ((double)event.getDelay()) / 1000D,
				         Math.max(this.lossesMin,loss));
	}

	@Override
	public void handleBufferIntensityAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event, Double intensity) {
	
	}

	@Override
	public void handleBufferCleared(MIBLMBuffer aBuffer) {
	   // A buffer clear zeros every cell but keeps the delays, axes and palette.
	   this.clear();
	}

	@Override
	public void handleBufferEventsSizeMaximumChanged(MIBLMBuffer aBuffer, Integer size) {
		
	}

	@Override
	public void handleBufferBaseEventAdded(MIBLMBuffer aBuffer, MIBLMClockEvent event) {
		// A new base event zeros the grid so that rows left from the previous base event's events
		// are not shown alongside the new ones.
		this.clear();
	}
	
	/**
	 * Set delays ...
	 * 
	 * @param delays
	 */
	public void setDelays(Integer[] delays) {
		// Replaces the delays used for row lookup and resets the Y range from the first and last
		// entries, using the array in the order given. The binary searches in the handlers need it
		// in ascending order. The grid keeps its old rows until clear runs.
		this.delays = delays;
		this.getYAxis().setRange(((double)delays[0]) / 1000D,((double)delays[delays.length-1]) / 1000D);
		this.getYAxis().setVisibleRange(((double)delays[0]) / 1000D,((double)delays[delays.length-1]) / 1000D);
	}
	
	
	/**
	 * Clear contour chart
	 * 
	 */
	public void clear() {
		// Clear dataset
		// Zero-filled data
		double[] delaySeconds = new double[this.delays.length];
		// Repeats the constructor's zero-filled layout using the current delays and monitor count.
		double[] locations = new double[this.lossMonitorsCount];
		double[][] losses = new double[this.delays.length][this.lossMonitorsCount];
		// Prepare data ....
		for(int i = 0; i < locations.length;i++) { locations[i] = (double)i; }
		for(int i = 0; i < delaySeconds.length;i++) { delaySeconds[i] = ((double)this.delays[i])/1000D ; }
		for(int i = 0; i < delaySeconds.length;i++) { for(int j = 0; j < losses[i].length;j++) { losses[i][j] = 0D; }}
		// Replaces the arrays inside the existing data set rather than creating a new one, so the
		// renderer set up in the constructor stays bound to it.
		this.dataSet.set(locations,delaySeconds,losses, false, true);
	}

}
