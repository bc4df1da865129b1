package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

/**
 * This layer contains the  horizontal axis to a <b>GraphicsWindow</b>.
 * <p>This layer is the default layer for an axis.  However, it also acts as
 * the manager for the other  horizontal  axis layers as well (i.e.: <b>GWHorzAxisLineLayer</b>,
 * <b>GWHorzAxisTickLayer</b>, <b>GWHorzAxisLabelLayer</b>).
 * <p>There two types of horizontal  axis, those with linear ticks and those with logrithmic
 * ticks.  Each has various ways to scale the labels.  The size (number of characters
 * per label) is controlled, as is the format (floating point or exponential).
 * @see GWAxisLineLayer
 * @see GWAxisTickLayer
 * @see GWAxisLabelLayer
 * @see GWVertAxisLayer
 */
public class GWHorzAxisLayer extends GWAxisLayer {

	/**
	 * Constructor
	 */
	public GWHorzAxisLayer( GraphicsWindow gw ) {
    	super( gw );
    	if( gw == null )
    		return;
    		
   		// Child layers are built only when there is a window. The line layer's constructor sets
   		// this axis to BOTTOM, so setPosition must be called after construction to get a top axis.
   		this.axisLineLayer = new GWHorzAxisLineLayer( gw, this );
   		this.axisTickLayer = new GWHorzAxisTickLayer( gw, this );
   		this.axisMinorTickLayer = new GWHorzAxisMinorTickLayer( gw, this );
   		this.axisTickLabelLayer = new GWHorzAxisTickLabelLayer( gw, this );
   		this.axisLabelLayer = new GWHorzAxisLabelLayer( gw, this );				
	}
		
}
