package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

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
public class GWLayerShapeDC extends GWLayer {
	
	/**
	 * A null shape makes drawLayer draw nothing.
	 */
	private Shape shape = null;
	
	private int shapeType = 0;  // 0=no plot coordinate translation specified, 1=centered at plotX, plotY
	private double plotX = 0.0D;
	private double plotY = 0.0D;
	
	/**
	 * When true, drawLayer removes every clip on its Graphics2D, including the layer clip set in
	 * draw().
	 */
	private boolean ignorClip = false;
	
    /**
     * <p>Constructor for a GWLayerShapeDC in Drawing Coordinates.</p>
     * 
     * @param shape The <i>Shape</i> to be drawn.
     */
    public GWLayerShapeDC(Shape shape) {
    	shapeType= 0;
    	this.shape = shape;
    }

	/**
	 * <p>Constructor for the <i>GWLayerShapeDC</i> object.</p>
	 * 
	 * @param shape The <i>Shape</i> to be drawn.
	 * @param plotX The horizontal plot coordinate about whcih to translate the Shape
	 * before drawing it. The <i>Shape</i> is assumed to be in <i>Drawing Coordinates</i>
	 * so the <i>shape</i> is translated to conver this to <i>Plot Coordinates</i>.
	 * @param plotY The vertical plot coordinate to use for the translation.
	 *</p>
	 */
	public GWLayerShapeDC(Shape shape, double plotX, double plotY) {
		// shapeType 1 makes drawLayer center the shape on (plotX, plotY) on every draw, after the
		// layer transform has been applied.
		shapeType= 1;
		this.shape = shape;
		this.plotX = plotX;
		this.plotY = plotY;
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
	 * <p>Translate the existing <i>LayerTransform</i> by the specified <i>Plot Coordinate</i> distances.</p>
	 * 
	 * @param plotX Horizontal plot distance by which to translate the <i>LayerTransform</i>
	 * @param plotY Vertical plot distance by which to translate the <i>LayerTransform</i>
	 * @param gw <i>GraphicsWindow</i> object containing the transform to compute the translation in Drawing Coordinates
	 */
	public void translatePlot(double plotX, double plotY, GraphicsWindow gw) {
		// A null window leaves the transform unchanged.
		if (gw == null)
			return;
		// convert to drawing coordinates.
    	double dx = gw.getDeltaXDrawing(plotX);
    	// The delta methods convert distances rather than positions. translate adds the shift
    	// ahead of the transforms already in layerTransform.
    	double dy = gw.getDeltaYDrawing(plotY);
    	translate(dx, dy);
    	return;
	}
	
	/**
	 * <p>Draw the <i>GWLayerShapeDC</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g <i>Graphics2D</i> object in whose context this <i>GWLayerShapeDC</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * 
	 * @param fill true=fill, false or null=draw the outline of the <i>Shape</i>
	 * 
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayerShapeDC</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		if (shape == null)
			return;
		
		// setClip(null) clears the layer clip and the caller's clip alike, so the shape may cover
		// the whole surface. It acts only on the copy made in draw(), so later layers keep their
		// clips.
		if (ignorClip) 
			g.setClip(null);
		
		// Apply the layer transforms, etc.
		Shape drawShape = shape;
		// A new transformed shape is made; the stored shape is never modified.
		if (layerTransformChanged)
			drawShape = layerTransform.createTransformedShape(shape);
		
		// center the shape at the plot coordinates?
		if (shapeType == 1) {
			double x = gw.getDrawingX(plotX);
			double y = gw.getDrawingY(plotY);
	    	Rectangle2D bounds = drawShape.getBounds2D();
	    	// The transformed shape's bounding-box center is moved onto the drawing position of
	    	// the plot point. Example: a center of (10, 10) and a target of (200, 80) shift the
	    	// shape by (190, 70).
	    	AffineTransform transform = AffineTransform.getTranslateInstance(x - bounds.getCenterX(), y - bounds.getCenterY());
	    	drawShape = transform.createTransformedShape(drawShape);
		}
		
		// Process fill value and draw, if necessary.
		if (fill == null) { // no fill value given, draw the outline
			// Null and false both draw the outline. draw() has already replaced fill with
			// layerFill when that is set.
			g.draw(drawShape);
		} else if (fill) { // draw filled
			g.fill(drawShape);
		} else { // draw outline but not filled.
			g.draw(drawShape);
		}
	}
}
