package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * This layer contains the horizonal axis to a <b>GraphicsWindow</b>.
 * <p>Even though this class is intended to be abstract, some of the
 * <i>draw()</i> methods are left without implementation at all.  However,
 * by convention, all but the default constructor are protected.
 * <p>There are distinct subclasses for a vertical axis (<b>GWVertAxisLineLayer</b>)
 * and a horizontal axis (<b>GWHorzAxisLineLayer</b>) as well.
 * @see GWAxisLineLayer
 * @see GWVertAxisLineLayer
 */
public class GWHorzAxisLineLayer extends GWAxisLineLayer {
		
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWHorzAxisLineLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	super( gw, axisLayer );
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
		// Every new horizontal axis starts at the bottom. This runs while the parent axis is still
		// inside its own constructor.
		axisLayer.setPosition( GWAxisLayer.BOTTOM );
    }	

	/**
	 * Draw the horizontal axis line at the top or the bottom of the plot area.
	 * @param g2d The Graphics use to draw the image
	 * @param forExport If true, the image is to be saved to a file
     * @param at The <b>AffineTransform</b> in effect.
     * @param gw The <b>GraphicsWindow</b> being drawn.
	 */
	public void drawLayer( Graphics2D g2d, Boolean forExport,
						   AffineTransform at, GraphicsWindow gw ){

			// Anything but TOP, including LEFT's value 0, puts the line on the bottom edge.
			double lineYLocation;
			// TOP AXIS LINE
			if( axisLayer.position == GWAxisLayer.TOP ) 
				lineYLocation = gw.getDyTop();
			
			// BOTTOM AXIS LINE
			else
				lineYLocation = gw.getDyBottom();
				
          // The line spans the full plot width at that edge, in drawing coordinates.
          Line2D.Double axis = new Line2D.Double( gw.getDxLeft(), lineYLocation, 
          										  gw.getDxRight(), lineYLocation );
          addGWLayer( new GWLayerShapeDC( axis ));
                                 					         
    super.drawLayer( g2d, forExport, at, gw );
    }

}
