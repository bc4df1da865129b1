package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * <p>A {@link GWLayer} which is in <i>Drawing Coordinates</i></p>
 * 
 * @see GWLayerImage
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayerShapePC extends GWLayer {
	
	/**
	 * A null shape makes drawLayer draw nothing.
	 */
	private Shape shape = null;
	
	private boolean ignorClip = false;

	/**
	 * <p>Constructor for a GWLayerShapePC.</p>
	 * 
	 * @param shape The <i>Shape</i> to be drawn. It should be in <i>Drawing Coordinates</i>
	 * and will be converted to <i>Plot Coordinates</i> using the current <i>AffineTransform</i>
	 * when it is drawn.
	 */
	public GWLayerShapePC(Shape shape) {
		this.shape = shape;
	}

	/**
	 * <p>Ignor the current clip so that the entire <i>Shape</i> is drawn, not just the part in the current clip region.</p>
	 * 
	 * @param ignorClip true=ignor the current clip, false=intersect the <i>Shape</i> with the current clip region.
	 */
	public void setIgnorClip(boolean ignorClip) {
		this.ignorClip = ignorClip;
	}

	/**
	 * <p>Get status value indicating whether the current clip is to be ignored.</p>
	 * 
	 * @return true=ignor the current clip, false=intersect the <i>Shape</i> with the current clip region.
	 */
	public boolean getIgnorClip() {
		return ignorClip;
	}
	
	/**
	 * <p>Draw the <i>GWLayerShapePC</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g <i>Graphics2D</i> object in whose context this <i>GWLayerShapePC</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill true=fill, false or null=draw the outline of the <i>Shape</i>
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayerShapePC</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		if (shape == null)
			return;
		
		// Removes every clip on the copy made by draw(), including the layer clip, so the shape
		// may cover the whole surface. Later layers keep their clips.
		if (ignorClip) 
			g.setClip(null);
		
		// Apply the layer transforms, etc.
		Shape drawShape = shape;
		// layerTransform acts before drawingToPlot, so rotate, scale and translate values are in
		// the shape's own coordinates, not device ones.
		if (layerTransformChanged)
			drawShape = layerTransform.createTransformedShape(shape);
		
		// convert to plot coordinate.
    	drawShape = drawingToPlot.createTransformedShape(drawShape);
    	
    	// Process fill value and draw, if necessary.
		if (fill == null) { // no fill value given, draw the outline
			// Null and false both draw the outline. Any layerFill has already replaced fill in
			// draw().
			g.draw(drawShape);
		} else if (fill) { // draw filled
			g.fill(drawShape);
		} else { // draw outline but not filled.
			g.draw(drawShape);
		}
	}
}
