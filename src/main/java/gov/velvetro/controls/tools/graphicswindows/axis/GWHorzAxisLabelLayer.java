package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * This layer contains the label (a text object providing naming and units)for an
 * horizontal  axis of a <b>GraphicsWindow</b>.
 * <p>The label is centered horizontally within the window, above the top axis
 * or below the bottom axis.
 * @see GWVertAxisLabelLayer
 */
public class GWHorzAxisLabelLayer extends GWAxisLabelLayer {

    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWHorzAxisLabelLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	// super leaves axisLayer null if either argument is null. The checks that follow change
    	// nothing further.
    	super( gw, axisLayer );
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
    }
	
	/**
	 * Draw the axis label as an HORIZONTAL label.  The kinds of
	 * user text are supported.
	 * @param g2d The Graphics use to draw the image
	 * @param forExport If true, the image is to be saved to a file
     * @param at The <b>AffineTransform</b> in effect.
     * @param window The <b>GraphicsWindow</b> being drawn.
	 * @see gov.velvetro.controls.tools.graphicswindows.axis.GWAxisTickLabelLayer
	 */
	public void drawLayer( Graphics2D g2d, Boolean forExport,
						   AffineTransform at, GraphicsWindow window ){
						   
			if( this.axisLayer == null )	// Can be null when constructed without a parent axis
				return;			   
							   
			TextLayout tlLabel = null;

			// A String is laid out with the current graphics font, while an AttributedString
			// carries its own attributes.
			if( this.sLabel != null )
				tlLabel = new TextLayout( this.sLabel, g2d.getFont(), g2d.getFontRenderContext() );

			else if( this.asLabel != null )
				tlLabel = new TextLayout( this.asLabel.getIterator(), g2d.getFontRenderContext() );

			else if( this.tlLabel != null )
				tlLabel = this.tlLabel;

			// With no label set, nothing is drawn and no offset is reserved.
			if( tlLabel == null )
				return;
				
			// TOP WINDOW LABEL
			if( this.axisLayer.getPosition() == GWAxisLayer.TOP ) {

				Rectangle2D boundingRect = tlLabel.getBounds();
				// The label is centred on the plot area between DxLeft and DxRight using its
				// measured width.
				double xLoc = gw.getDxLeft() + ( gw.getDxRight() - gw.getDxLeft() ) / 2.0 -
							  boundingRect.getWidth()/2.;
				double adjustedY = this.axisLayer.getMaxOffset();
				// Example: DyTop 50, height 12 and 8 already reserved give yLoc 30. The update
				// passes 30-12-50 = -32, which is stored as 32.
				double yLoc = gw.getDyTop() - boundingRect.getHeight() - adjustedY;

				this.axisLayer.updateMaxOffset(
				yLoc - boundingRect.getHeight() - gw.getDyTop() );

				// TextLayout bounds are relative to the baseline, so shifting by the bounds origin
				// puts their left edge at xLoc and their bottom edge at yLoc.
				double xOffset = xLoc - boundingRect.getX();
				double yOffset = yLoc - ( boundingRect.getY() + boundingRect.getHeight());
				addGWLayer( new GWLayerStringDC( tlLabel, xOffset, yOffset ));

			}

			// BOTTOM WINDOW LABEL
			else {

				Rectangle2D boundingRect = tlLabel.getBounds();			
				double xLoc = gw.getDxLeft() + ( gw.getDxRight() - gw.getDxLeft() ) / 2.0 -
							  boundingRect.getWidth()/2.;
							  
				double adjustedY = this.axisLayer.getMaxOffset();
				// Example: DyBottom 400, height 12 and 8 already reserved give yLoc 432 and
				// reserve 32.
				double yLoc = gw.getDyBottom() + 2.0 * boundingRect.getHeight() + adjustedY;
				this.axisLayer.updateMaxOffset(
				yLoc - gw.getDyBottom());

				double xOffset = xLoc - boundingRect.getX();
				double yOffset = yLoc - ( boundingRect.getY() + boundingRect.getHeight());
				addGWLayer( new GWLayerStringDC( tlLabel, xOffset, yOffset ));

			}

   	// Positions above come from the window given at construction. The window parameter goes only
   	// to the base draw.
   	super.drawLayer( g2d, forExport, at, window );
    }

}
