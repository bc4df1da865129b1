package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DataSet;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;

/**
 * <b>Description:</b> This is a subclass of JDV Chart to provide some needed
 * customizations.
 * 
 */
class MIBDChart extends Chart {
	
	private static final long serialVersionUID = 1L;
	private Color[] rendererColors = new Color[] {
		new Color(0, 134, 198),			// blue 
		new Color(205, 104, 137),		// pink
		new Color(235, 235, 0),			// yellow
		new Color(233, 150, 122),		// orange
		new Color(0, 130, 132),			// seagreen
		new Color(40, 195, 195)			// turquoise
	};
	
	/**
	 * Default constructor. Performs some internal setup.
	 *
	 */
	public MIBDChart() {

		// initialize x-/y-axis ranges 
		setXRange(0d, 10d);
		// Applies the same fixed x range and the same y range logic used by setXRange and
		// setYRange below.
		setYRange(-75d, 25d);
		
		// initialize x-/y-axis titles
		getYScale().setTitle("Frequency");
		getXScale().setTitle("Batch Delta (nS)");
		getXScale().setStepUnit(10d, 5d);

		// initialize tooltip pick interactor
		DataPickerInteractor pickInteractor = new DataPickerInteractor();
		// Gives the pick tooltip the chart's own background and a border in the chart's foreground
		// color.
		pickInteractor.getPointCoordPane().getLabelRenderer().setBackground(getBackground());
		pickInteractor.getPointCoordPane().getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(getForeground()), BorderFactory.createEmptyBorder(1, 5, 2, 5)));
		pickInteractor.setPointCoordPainted(true);
		addInteractor(pickInteractor);

		// initialize zoom interactors
		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep(0);
		zoomInteractor.setOutOfRangeZoomAllowed(false);
		// Left button zooms in, middle button zooms out, right button returns to the original
		// range.
		zoomInteractor.setZoomInMouseButton(MouseEvent.BUTTON1);
		zoomInteractor.setZoomOutMouseButton(MouseEvent.BUTTON2);
		zoomInteractor.setZoomOriginMouseButton(MouseEvent.BUTTON3);
		zoomInteractor.setZoomOriginMouseMask(MouseEvent.BUTTON3_DOWN_MASK);
		zoomInteractor.setGhostStroke(new BasicStroke(0.75f));
		addInteractor(zoomInteractor);
		
		// set renderer colors
		setDefaultColors(rendererColors);

		// set legend
		MIBDLegend legend = new MIBDLegend();
		// "Floating" must match the position check in MIBDLegend.update, which sizes and places
		// the legend only in that mode.
		setLegend(legend, "Floating");
	}
	
	/**
	 * Set the range for the given axis.
	 * 
	 * @param range range limits with min at 0 and max at 1.
	 */
	private void setRange(Double[] range, Axis axis) {
		
		// Each bound is automatic on its own when the array is null, or when its element is null
		// or NaN; otherwise it fixes both the full range and the visible range.
		boolean isAutoMin = range == null || range[0] == null || Double.isNaN(range[0].doubleValue());
		boolean isAutoMax = range == null || range[1] == null || Double.isNaN(range[1].doubleValue());
		
		axis.setAutoMin(isAutoMin);
		axis.setAutoMax(isAutoMax);
		
		if(!isAutoMin) {
			axis.setMin(range[0]);
			axis.setVisibleMin(range[0]);
		}
		
		if(!isAutoMax) {
			axis.setMax(range[1]);
			axis.setVisibleMax(range[1]);
		}
		
		// need to reset auto flag to refresh w/ new range
		if(isAutoMin || isAutoMax) {
			axis.setAutoVisibleRange(true);
		}
	}
	
	/**
	 * Clear all the bin data sets currently attached to the chart.
	 *
	 */
	public void clear() {
		// Every data set attached to any renderer must be an MIBDBinDataSet; any other type throws
		// ClassCastException.
		ChartRenderer[] renderers = getRenderers();
		for(ChartRenderer renderer : renderers) {
			DataSet[] dataSets = renderer.getDataSource().getDataSets();
			for(DataSet dataSet : dataSets) {
				((MIBDBinDataSet)dataSet).clear();
			}
		}
	}
	
	/**
	 * Return the index of the given renderer. Returns null if not found.
	 * @param renderer
	 */
	public Integer getRendererIndex(ChartRenderer renderer) {
		
		// Returns a boxed Integer so that null can mean "not found"; callers must check for null
		// before unboxing.
		for(int i = 0; i < getRenderersCount(); i++) {
			if(getRenderer(i).equals(renderer)) {
				return i;
			}
		}
		return null;
	}
	
	/**
	 * Set the range for the x-axis.
	 * 
	 * @param range range limits min [0] and max [1].
	 */
	public void setXRange(Double[] range) {
		// Unlike setYRange, both bounds are always fixed and auto range is turned off; the array
		// must be non-null with two elements.
		getXAxis().setRange(range[0], range[1]);
		getXAxis().setVisibleRange(range[0], range[1]);
		getXAxis().setAutoRange(false);
		getXAxis().setAutoVisibleRange(false);
	}

	/**
	 * Set the range for the y-axis.
	 * 
	 * @param range range limits min [0] and max [1].
	 */
	public void setYRange(Double[] range) {
		setRange(range, getYAxis());
	}
}
