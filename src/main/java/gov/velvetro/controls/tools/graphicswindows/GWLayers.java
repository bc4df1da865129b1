package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * <p>{@link GWLayer} object that allows other <i>GWLayers</i> to be grouped together and
 * drawn as a single <i>GWLayer</i>.
 * 
 * @see GWLayerImagePlot
 * @see GWLayerImage
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayers extends GWLayer {

	/**
	 * The list of <i>GWLayer</i> objects to draw.
	 */
	private ArrayList<GWLayer> gwLayers = new ArrayList<GWLayer>();
	
	/**
	 * Remove all <i>GWLayers</i> after it is drawn?
	 */
	private boolean clearOnDraw = true;
	
	/**
	 * <p>Creates a <i>GWLayers</i> object to grous GWLayer objects.</p>
	 */
	public GWLayers() {
	}
	
	/**
	 * <p>Adds a <i>GWLayer</i> the to list of layers to draw with the
	 * <i>GWLayers</i> object.</p>
	 * 
	 * @param gwLayer <i>GWLayer</i> object to draw along with the other layers in the 
	 * <i>GWLayers</i> object. The layer will only be added if it is not null.
	 */
	public void addGWLayer(GWLayer gwLayer) {
		// Null is ignored. The same layer may be added more than once and is then drawn once per
		// entry.
		if (gwLayer == null)
			return;
		gwLayers.add(gwLayer);
	}
	
	/**
	 * <p>Sets flag indicating whether all <i>GWLayers</i> objects are to
	 * be deleted from the <i>GWLayers</i> list after they are drawn.</p>
	 * 
	 * @param clearOnDraw  true=deletes the list of layers to display each
	 * time the <i>GWLayers</i> object is rendered, false=does
	 * not delete them and allows them to be rnered each time the
	 * <i>GWLayers</i> object is rneder (if one does not delete the <i>GWLayers</i>
	 * object from the list of layers and create a new one when needed).
	 */
	public void setClearOnDraw(boolean clearOnDraw) {
		this.clearOnDraw = clearOnDraw;
	}
	
	/**
	 * <p>Draw the <i>GWLayer</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g2d <i>Graphics2D</i> object in whose context this <i>GWLayers</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill Value indicating whether a <i>Shape</i> should be filled or drawn ({@code true}
	 * indicates fill and {@code false} indicates draw). It is passed on to each layer.
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayers</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g2d, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// The group's transform is set on g2d before the children draw, so each child's copy
		// inherits it beneath the child's own transforms.
		if (layerTransformChanged)
			g2d.transform(layerTransform);

		// Children draw in insertion order, so later ones land on top. The size is re-read on
		// every pass.
		for (int listIndex=0; listIndex<gwLayers.size(); listIndex++) {
			GWLayer gwLayer = gwLayers.get(listIndex);
			// Each child's draw() makes its own copy of g2d, so one child's paint, font or clip
			// does not affect its siblings. A child's own layerFill overrides fill.
			gwLayer.draw(g2d, fill, drawingToPlot, gw);
		}
		
		// clearOnDraw defaults to true, so children are drawn once and then dropped. Set it to
		// false to keep redrawing them on every paint.
		if (clearOnDraw)
			gwLayers.clear();
	}
	
}
