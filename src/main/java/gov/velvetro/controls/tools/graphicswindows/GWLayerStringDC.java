package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedString;

/**
 * <p>A {@link GWLayer} which is a <i>String</i> or <i>AttributString</i> at a single 
 * <i>Drawing Coordinates</i> location.</p>
 * 
 * @see GWLayerImage
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayerStringDC extends GWLayer {
		
	/**
	 * Each constructor sets only one of the three text forms. drawLayer checks them in the order
	 * simpleString, attributedString, textLayout, so a null argument leaves the layer drawing
	 * nothing.
	 */
	private AttributedString attributedString = null;
	private String simpleString = null;
	private TextLayout textLayout = null;
	private double xPosition = 0.0D;
	/**
	 * Positions are narrowed to float when drawn.
	 */
	private double yPosition = 0.0D;
	
	/**
	 * <p>Constructor for a GWLayerStringDC.</p>
	 * 
	 * @param simpleString The <i>String</i> to be drawn using the current <i>Font</i>
	 * at the specified Drawing coordinates.
	 * @param xPosition horizontal location, in Device Coordinates, to draw the string
	 * @param yPosition vertical location, in Device Coordinates, to draw the string
	 */
	public GWLayerStringDC(String simpleString, double xPosition, double yPosition) {
		this.simpleString = simpleString;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Constructor for a GWLayerStringDC.</p>
	 * 
	 * @param attributedString The <i>AttributedString</i> to be drawn.
	 * @param xPosition horizontal location, in Device Coordinates, to draw the 
	 * <i>AttributedString</i>.
	 * @param yPosition vertical location, in Device Coordinates, to draw the 
	 * <i>AttributedString</i>.
	 */
	public GWLayerStringDC(AttributedString attributedString, double xPosition, double yPosition) {
		this.attributedString = attributedString;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Constructor for a GWLayerStringDC.</p>
	 * 
	 * @param textLayout The <i>TextLayout</i> to be drawn.
	 * @param xPosition horizontal location, in Device Coordinates, to draw the <i>TextLayout</i>
	 * coordinates.
	 * @param yPosition vertical location, in Device Coordinates, to draw the <i>TextLayout</i>
	 * coordinates.
	 */
	public GWLayerStringDC(TextLayout textLayout, double xPosition, double yPosition) {
		this.textLayout = textLayout;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Translate the existing <i>LayerTransform</i> by the specified <i>Plot Coordinate</i> distances.</p>
	 * 
	 * @param plotX Horizontal plot distance by which to translate the <i>LayerTransform</i>
	 * @param plotY Vertical plot distance by which to translate the <i>LayerTransform</i>
	 * @param gw <i>GraphicsWindow</i> object containing the transform to compute the translation in Drawing Coordinates
	 */
	public void translatePlot(double plotX, double plotY, GraphicsWindow gw) {
		// A null window leaves the transform unchanged. The deltas convert plot distances, not
		// positions, and the shift acts ahead of the transforms already in layerTransform.
		if (gw == null)
			return;
		// convert to drawing coordinates.
    	double dx = gw.getDeltaXDrawing(plotX);
    	double dy = gw.getDeltaYDrawing(plotY);
    	translate(dx, dy);
    	return;
	}
	
	/**
	 * <p>Draw the <i>GWLayer</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g <i>Graphics2D</i> object in whose context this <i>GWLayer</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill Strings are drawn in the color of the <i>Paint</i> object in
	 * the <i>Graphics2D</i> object.
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayer</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// The layer transform is set on g itself, so it turns and scales the glyphs as well as
		// moving the anchor point. The fill argument is not used.
		if (layerTransformChanged)
			g.transform(layerTransform);

		// draw whichever text form was given
		if (simpleString != null)
			g.drawString(simpleString, (float)xPosition, (float)yPosition);
		else if (attributedString != null)
			g.drawString(attributedString.getIterator(), (float)xPosition, (float)yPosition);
		else if (textLayout != null) {
			// The position is the left end of the text baseline, as it is for drawString.
			textLayout.draw(g, (float)xPosition, (float)yPosition);
		}
	}
}
