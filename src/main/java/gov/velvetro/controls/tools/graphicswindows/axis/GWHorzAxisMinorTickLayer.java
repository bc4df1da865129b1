package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * This layer contains the  horizontal divisions (or subticks) along the straight line  part
 * of a  horizontal axis in a <b>GraphicsWindow</b>. A tick is a small vertical line crossing 
 * the axis line.
 * <p>In addition to reserving space for the ticks, standard tick lengths may be
 * assigned.
 * <p>The <b>GWAxisLayer</b> functions as a manager for all the axis layers structures: 
 * line, label, and ticks.
 * @see GWVertAxisMinorTickLayer
 */
public class GWHorzAxisMinorTickLayer extends GWAxisMinorTickLayer {
		
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWHorzAxisMinorTickLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	super( gw, axisLayer );
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;		
    }

	/**
	 * Draw the horizontal minor ticks for an axis.
	 * @param g2d The Graphics use to draw the image
	 * @param forExport If true, the image is to be saved to a file
     * @param at The <b>AffineTransform</b> in effect.
     * @param window The <b>GraphicsWindow</b> being drawn.
	 */
	public void drawLayer( Graphics2D g2d, Boolean forExport,
						   AffineTransform at, GraphicsWindow window ){

		// Leave if the axis layer has not been set up yet.
		if( this.axisLayer == null )	// Can be null when constructed without a parent axis
			return;
	
		// There are no minor ticks to show
		if( this.nTicks <= 0 && this.minorTickPositions == null )
			return;

		// Axis ticks have not been computed yet
		double[] ticks = axisLayer.getAxisTickLayer().getActualTickPositions();
		if( ticks == null )
			return;

		// xOffset stays 0 here, so ticks sit exactly at their mapped positions.
		double xOffset = 0.;
		double yTick1, yTick2;
		boolean topAxis = false;

		// TOP AXIS TICKS
		if( axisLayer.position == GWAxisLayer.TOP ) {
			yTick1 = gw.getDyTop();
			topAxis = true;
		}
		
		// BOTTOM AXIS TICKS
		else 
			yTick1 = gw.getDyBottom();

		// Tick lengths are fractions of the plot height. Flipping the sign for a top axis makes
		// the inside part point into the plot on both edges. With DyTop 50, DyBottom 450 and
		// inside length 0.02, a bottom tick ends at 442 and a top tick at 58.
		double tickRange = gw.getDyTop() - gw.getDyBottom();
		if( topAxis )
			tickRange = -tickRange;
		// The outside part extends the opposite way. The default of 0 gives no outside extension
		// and reserves no space.
		double modTickInsideLength = tickRange * tickOutsideLength;
		yTick2 = yTick1 - modTickInsideLength;
		yTick1 = yTick1 + ( tickRange * tickInsideLength);

		// Only the outside part of the tick reserves space beyond the axis line
		axisLayer.updateMaxOffset( -modTickInsideLength );				 
								
		double[] minorTickPositions = null;
		// Explicit positions win over computed ones, even when nTicks is 0.
		if( this.minorTickPositions != null )
			minorTickPositions = this.minorTickPositions;
		else
			minorTickPositions = computeMinorTickPositions( 
					ticks, nTicks,  axisLayer.getScaleType(),  axisLayer.getLogTickScaleType() );
							
	    // Tick Location, mapped to drawing space
		for( int i = 0; i < minorTickPositions.length; i++ ) {
	        double xUserSpaceLoc = gw.getDrawingX( minorTickPositions[i] );
          Line2D.Double tick = new Line2D.Double( xUserSpaceLoc + xOffset,
          										  yTick2, xUserSpaceLoc + xOffset, yTick1 );
          addGWLayer( new GWLayerShapeDC( tick ));
        }
                        
    super.drawLayer( g2d, forExport, at, window );
    }

}
