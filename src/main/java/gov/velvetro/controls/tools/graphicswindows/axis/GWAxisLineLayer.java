package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

/**
 * This <i>abstract</i> layer contains the straight line part of an
 * axis. This line is to a <b>GraphicsWindow</b>.
 * <p>Even though this class is intended to be abstract, some of the
 * <i>draw()</i> methods are left without implementation at all.  However,
 * by convention, all but the default constructor are protected.
 * @see GWHorzAxisLineLayer
 * @see GWVertAxisLineLayer
 */
public class GWAxisLineLayer extends GWLayers {

    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
	
    /**
     * Reference to the parent <b>GWAxisLayer</b>
     */
    protected GWAxisLayer axisLayer = null;	
		
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 				
     */
    protected GWAxisLineLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	// If either argument is null both references stay null, and the horizontal subclass then
    	// skips setting the parent's position.
    	super();
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
    	this.gw = gw;
    	this.axisLayer = axisLayer;
    }	
	
}
