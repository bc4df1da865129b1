package gov.velvetro.controls.applications.ArrayPlotter;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Chart with the plotter's default ranges, hover coordinates, zoom mouse buttons, colors, floating
 * legend and real-time mode.
 */
class APChart
	extends Chart
{
	
	private static final long serialVersionUID = 1L;

	private Color[] rendererColors = 
	{ 	new Color( 0, 134, 198), 
		new Color(205, 104, 137), 
		new Color(235, 235, 0), 
		new Color(233, 150, 122), 
		new Color( 0, 130, 132) };
	
	public APChart(){
		
		super();

		// set the default ranges
		setXRange(0.0,100.0);
		setYRange(0.0,100.0);

		/*	install the default data picker interactor
			used to show point coordinates when moused over
		*/
		DataPickerInteractor picker = new DataPickerInteractor();
		picker.getPointCoordPane().getLabelRenderer().setBackground(getBackground());
		picker.getPointCoordPane().getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getForeground()),BorderFactory.createEmptyBorder(1, 5, 2, 5)));
		picker.setPointCoordPainted(true);
		addInteractor(picker);
			
		// install the default zoom interactor
		ZoomInteractor zoom = new ZoomInteractor();
		zoom.setAnimationStep(0);				// 0 will disable the zoom animation
		zoom.setOutOfRangeZoomAllowed(false);	// disable out of range zoom out operation
		zoom.setZoomInMouseButton(1);
		zoom.setZoomOutMouseButton(2);
		zoom.setZoomOriginMouseButton(3);
		zoom.setZoomOriginMouseMask(4096);		// InputEvent.BUTTON3_DOWN_MASK
		zoom.setGhostStroke(new BasicStroke(0.75f));
		addInteractor(zoom);	

		// set the default renderer colors
		setDefaultColors(rendererColors);
		
		// plot the default/custom legend		
		setLegend(new APLegend(),"Floating");
		
		// by default set the real time mode to ON
		setRealTime(true);
		
	}
	
    /**
     * A null array, or a null or NaN bound, leaves that end of the axis automatic; a non-null
     * array needs at least two entries. Example: {null, 50.0} gives an automatic minimum and a
     * fixed maximum of 50.
     */
    private void setRange(Double[] values, cern.jdve.Axis axis){
    	boolean autoMin = (values == null || (values[0] == null || Double.isNaN(values[0].doubleValue())));
    	boolean autoMax = (values == null || (values[1] == null || Double.isNaN(values[1].doubleValue())));

    	axis.setAutoMin(autoMin);
    	axis.setAutoMax(autoMax);
		if (!autoMin) {
			axis.setMin(values[0]);
			axis.setVisibleMin(values[0]);
		}
		if (!autoMax) {
			axis.setMax(values[1]);
			axis.setVisibleMax(values[1]);
		}		
		// If either end is automatic, the visible range follows the data.
		if (autoMin || autoMax) axis.setAutoVisibleRange(true);
    }
	
	/**
	 * Empties every data set but keeps the renderers; every data set must be a DefaultDataSet.
	 */
	public void clear(){
		ChartRenderer[] rnds = this.getRenderers();
		for (ChartRenderer rnd : rnds){
			DataSet[] sets = rnd.getDataSource().getDataSets();
			for (DataSet set : sets){ // clearing the datasets
				((DefaultDataSet)set).clear();
			}
		}		
	}
	
	/**
	 * Matches with equals and returns null, not -1, when the renderer is absent.
	 */
	public Integer getRendererIndex(ChartRenderer renderer){
		for (int i=0;i<getRenderersCount();i++){
			if (this.getRenderer(i).equals(renderer)) return(i);
		}
		return null;
	}
	
	public void setXRange(Double[] values){
		setRange(values,getXAxis());
	}
	
	public void setYRange(Double[] values){
		setRange(values,getYAxis());
	}
	
}
