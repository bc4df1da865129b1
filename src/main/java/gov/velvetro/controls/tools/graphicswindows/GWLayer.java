package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * <p>A single layer of graphics drawn in a {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow} object.</p>
 * 
 * <p>
 * <span class="FixedFont">GWLayer</span> and 
 * <span class="FixedFont">{@link gov.velvetro.controls.tools.graphicswindows.GWLayers}</span>
 * objects are drawn by a 
 * <span class="FixedFont">GraphicsWindow</span>.
 * </p>
 * 
 * @see GWLayerShapePC
 * @see GWLayerShapeDC
 * @see GWLayerStringPC
 * @see GWLayerStringDC
 * @see GWLayerImage
 * @see GWLayerImagePlot
 * @see GWLayers
 */
public abstract class GWLayer {

	// **********************************************************************
	// The following allow changing graphics attributes/state on a per layer basis.
	// **********************************************************************

	protected Paint layerPaint = null;
	/**
	 * Each of these overrides is applied in draw() only when non-null. Null leaves the value
	 * already in the caller's Graphics2D, which is how a layer inherits the window's setting.
	 */
	protected Font layerFont = null;
	protected Stroke layerStroke = null;
	protected Composite layerComposite = null;
	protected RenderingHints layerRenderingHints = null;
	protected Boolean layerFill = null;  // fill/draw - true = fill, false=draw, null = no change

	/**
	 * <p>Gets the <span class="FixedFont">Paint</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object).</p>
	 * 
	 * @return the <span class="FixedFont">Paint</span> object to use for this layer. Will return null if the
	 * <span class="FixedFont">Paint</span> object of the
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span> should be used.
	 */
	public Paint getPaint() {
		return layerPaint;
	}
	/**
	 * <p>Sets the <span class="FixedFont">Paint</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>Paint</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>Paint</i> object.</p>
	 * 
	 * @param p <span class="FixedFont">Paint</span> object to use for this graphical layer. It may be null 
	 * to inherit the <span class="FixedFont">Paint</span> object of the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span>.
	 */
	public void setPaint(Paint p) {
		layerPaint = p;
	}

	/**
	 * <p>Gets the <span class="FixedFont">Stroke</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object).</p>
	 * 
	 * @return the <span class="FixedFont">Stroke</span> object to use for this layer. Will return null if the
	 * <span class="FixedFont">Stroke</span> object of the
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span> should be used.
	 */
	public Stroke getStroke() {
		return layerStroke;
	}
	/**
	 * <p>Sets the <span class="FixedFont">Stroke</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>Stroke</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>Stroke</i> object.</p>
	 * 
	 * @param s <span class="FixedFont">Stroke</span> object to use for this graphical layer. It may be null 
	 * to inherit the <span class="FixedFont">Stroke</span> object of the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span>.
	 */
	public void setStroke(Stroke s) {
		layerStroke = s;
	}

	/**
	 * <p>Gets the <span class="FixedFont">Font</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object).</p>
	 * 
	 * @return the <span class="FixedFont">Font</span> object to use for this layer. Will return null if the
	 * <span class="FixedFont">Font</span> object of the
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span> should be used.
	 */
	public Font getFont() {
		return layerFont;
	}
	/**
	 * <p>Sets the <span class="FixedFont">Font</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>Font</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>Font</i> object.</p>
	 * 
	 * @param f <span class="FixedFont">Font</span> object to use for this graphical layer. It may be null 
	 * to inherit the <span class="FixedFont">Font</span> object of the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span>.
	 */
	public void setFont(Font f) {
		layerFont = f;
	}

	/**
	 * <p>Gets the <span class="FixedFont">Composite</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object).</p>
	 * 
	 * @return the <span class="FixedFont">Composite</span> object to use for this layer. Will return null if the
	 * <span class="FixedFont">Composite</span> object of the
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span> should be used.
	 */
	public Composite getComposite() {
		return layerComposite;
	}
	/**
	 * <p>Sets the <span class="FixedFont">Composite</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>Composite</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>Composite</i> object.</p>
	 * 
	 * @param c <span class="FixedFont">Composite</span> object to use for this graphical layer. It may be null 
	 * to inherit the <span class="FixedFont">Composite</span> object of the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span>.
	 */
	public void setComposite(Composite c) {
		layerComposite = c;
	}

	/**
	 * <p>Gets the <span class="FixedFont">RenderingHints</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object).</p>
	 * 
	 * @return the <span class="FixedFont">RenderingHints</span> object to use for this layer or null if unchanged.
	 */
	public RenderingHints getRenderingHints() {
		return layerRenderingHints;
	}
	/**
	 * <p>Sets the <span class="FixedFont">RenderingHints</span> object to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>RenderingHints</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>RenderingHints</i> object.</p>
	 * 
	 * @param rh <span class="FixedFont">RenderingHints</span> object to use for this graphical layer. It may be null 
	 * to inherit the <span class="FixedFont">RenderingHints</span> object of the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * object containing this <span class="FixedFont">GWLayer</span>.
	 */
	public void setRenderingHints(RenderingHints rh) {
		// The given object is kept, not copied, so later setRenderingHint calls on this layer also
		// modify the caller's RenderingHints.
		layerRenderingHints = rh;
	}

	/**
	 * <p>Sets the <span class="FixedFont">RenderingHints</span> to use for this graphical layer (this 
	 * <span class="FixedFont">GWLayer</span> object). The <i>RenderingHints</i> object will only be used for
	 * this layer. Other layers will use the 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * objects <i>RenderingHints</i> object.</p>
	 * 
	 * @param key <span class="FixedFont">Key</span> of the <i>RenderingHint</i> 
	 * to add/remove for this graphical layer. If null, the method will do nothing.
	 * @param value <span class="FixedFont">Object</span> that is the value of the <i>RenderingHint</i> to add.
	 * If the value is null, the <i>key/value</i> pair will be removed.
	 */
	public void setRenderingHint(RenderingHints.Key key, Object value) {
		if (key == null)
			return;
		// Removing first means a null value deletes the key, and a non-null value replaces any
		// earlier value for it.
		if (layerRenderingHints != null)
			layerRenderingHints.remove(key);
		if (value != null) {
			if (layerRenderingHints == null)
				layerRenderingHints = new RenderingHints(null);
			layerRenderingHints.put(key, value);
		}
	}
	
	/**
	 * <p>Gets the <span class="FixedFont">Boolean</span> fill/draw value to use to fill or draw this graphical layer.</p>
	 * 
	 * @return the <span class="FixedFont">Boolean</span> fill/draw value 
	 * where fill=true, draw=false, or no change =null.
	 */
	public Boolean getFill() {
		return layerFill;
	}
	/**
	 * <p>Sets the <span class="FixedFont">Boolean</span> fill/draw value for 
	 * how to fill or draw this graphical layer.</p>
	 * 
	 * @param fill <span class="FixedFont">Boolean</span> fill/draw value 
	 * where fill=true, draw=false, or no change =null
	 */
	public void setFill(Boolean fill) {
		// With null, the fill argument passed to draw() decides. True or false overrides it for
		// this layer only.
		layerFill = fill;
	}

	// **********************************************************************
	// The following allow clipping the drawing area of a layer
	// **********************************************************************

	/**
	 * The <i>Shape</i> that forms the clip in 
	 * {@link gov.velvetro.controls.tools.graphicswindows.GraphicsWindow}
	 * <i>Device Coordinates</i>. If <i>clipTransformType</i> is not 0, the clip is
	 * computed from it the next time
	 * {@link #draw(Graphics2D, Boolean, AffineTransform, GraphicsWindow)} is called.
	 */
	protected Shape clip = null;
	
	/**
	 * The <i>Shape</i> to copy and modify when creating a new clip. The value of
	 * <i>this.clip</i> is unchanged. Maintained to create a new clip when
	 * <i>this.draw(...)</i> is called if required.
	 */
	private Shape clipTransformSave = null;
	/**
	 * The <i>plotX</i> value to apply to <i>clipTransformSave</i> to create the new clip.
	 */
	private double clipPlotX = 0.0;
	/**
	 * The <i>plotY</i> value to apply to <i>clipTransformSave</i> to create the new clip.
	 */
	private double clipPlotY = 0.0;
	
	/**
	 * The clip type = {0=nothing to compute, 1=graphics window area, 2=data area, 3=Drawing Coordinates, 4=Plot Coordinates}
	 */
	private int clipTransformType = 0;
	// 0=no clip to compute - this is the default
	// 1=use the entire graphics window area
	// 2=use the data area
	// 3=Drawing Coordinates
	// 4=Plot Coordinates

	/**
	 * <p>Set the clip of this layer to the area of the graphics window.</p>
	 */
	public void setCliptoGraphicsWindow() {
		// The rectangle is built from the window extents on the next draw only. After that draw it
		// is kept and reused, so after a window resize this method must be called again.
		clip = null;
		clipTransformSave = null;
		clipTransformType = 1;
	}

	/**
	 * <p>Set the clip of this layer to the data area of the graphics window.</p>
	 */
	public void setCliptoDataArea() {
		// Same one-time computation as setCliptoGraphicsWindow, but taken from the data area
		// bounds.
		clip = null;
		clipTransformSave = null;
		clipTransformType = 2;
	}

	
	/**
	 * <p>Clear the previous clip and set it to be the <i>Shape</i> in 
	 * <span class="argument">clip</span>
	 * in <i>Drawing Coordinate</i> coordinates.</p>
	 * 
	 * @param clip <i>Shape</i> in 
	 * <i>Device Coordinates</i> that defines the clip to be used. If null, 
	 * no clip is set.
	 */
	public void setClipDrawingCoord(Shape clip) {
		// The shape is used unchanged on every draw, and a null shape removes the layer clip.
		// Setting the type to 0 cancels any clip still waiting to be computed.
		this.clip = clip;
		clipTransformSave = null;
		clipTransformType = 0;
	}
	/**
	 * <p>Clear the previous clip and set the new clip to be a copy of <i>clip</i>
	 * translated to <i>Plot Coordinates</i> 
	 * <span class="argument">plotX</span> and 
	 * <span class="argument">plotY</span>.</p>
	 * 
	 * @param clip <i>Shape</i> defined in <i>Drawing Coordinates</i>.
	 * @param plotX The <i>plot X</i> value to transform the clip to, centering the clip
	 * <i>Shape</i> in <i>Device Coordinates</i> at <i>plotX, plotY</i>.
	 * @param plotY The <i>plot Y</i> value to transform the clip to, centering the clip
	 * <i>Shape</i> in <i>Device Coordinates</i> at <i>plotX, plotY</i>.
	 */
	public void setClipDrawingCoord(Shape clip, double plotX, double plotY) {
		// A null shape clears the clip at once. A non-null shape is only stored here and placed on
		// the next draw; the previous clip stays set until then.
		if (clip == null) {
			clipTransformSave = null;
			clipTransformType = 0;
			this.clip = clip;
		} else {
			clipTransformSave = clip;
			clipTransformType = 3;
			clipPlotX = plotX;
			clipPlotY = plotY;
		}
	}
	
	/**
	 * Sets the clip for this layer when it displays to clip the <i>Shape</i>
	 * in Plot Coordinates.
	 * 
	 * @param clip <i>Shape</i> to use as the clipping area. 
	 */
	public void setClipPlotCoord(Shape clip) {
		// The shape is mapped once, through the drawingToPlot transform given to the next draw.
		// Later draws reuse that result.
		if (clip == null) {
			clipTransformSave = null;
			clipTransformType = 0;
			this.clip = clip;
		} else {
			clipTransformSave = clip;
			clipTransformType = 4;
		}
	}
	
	// **********************************************************************
	// The following allow transforms to be applied to a layer
	// **********************************************************************

	/**
	 * The accumulated transform of all calls to set the transform type methods.
	 * All calls to set the transform type accumulate transforms in layerTransform.
	 * drawLayer(...) applied all calls to set the transform type methods.
	 * to transform drawing coordinates before drawing.
	 * @see #layerTransformChanged
	 */
	protected AffineTransform layerTransform = new AffineTransform();
	/**
	 * <p>Has the layer transform been changed (i.e. should it be applied)?</p>.
	 */
	protected boolean layerTransformChanged = false;
	
	/**
	 * <p>Sets the <i>layerTransform</i> for the layer replacing any existing 
	 * <i>Transform</i> instance. Use with care as it will replace the transform even
	 * ones set using the <i>rotate</i>, <i>scale</i>, <i>shear</i>, and <i>translate</i>
	 * methods.</p>
	 * 
	 * @param transform The new <i>layerTransform</i> to set.
	 */
	public void setLayerTransform(AffineTransform transform) {
		// Null is ignored, so layerTransform is never null.
		if (transform == null)
			return;
		// The caller's instance is stored, not copied. Later rotate, scale, shear, translate and
		// transform calls modify that same object.
		layerTransform = transform;
		layerTransformChanged = true;
	}
	
	/**
	 * <p>Gets the <i>layerTransform</i> associated with the layer.
	 * 
	 * @return The <i>layerTransform</i> associated with the layer (<i>Drawing Coordinate</i>
	 * to <i>Device Coordinate</i> conversions).
	 */
	public AffineTransform getLayerTransform() {
		// The live transform is returned. Changes made to it show only if layerTransformChanged is
		// already true, because only the methods here set that flag.
		return layerTransform;
	}
	
	/**
	 * <p>Applies the <i>transform</i> specified by 
	 * <span class="argument">transform</span> by changing the <i>layerTransform</i> 
	 * assigned to the layer.</p>
	 * 
	 * @param transform the <i>AffineTransform</i> to be applied to the current transform 
	 * assigned to the layer.
	 */
	public void transform(AffineTransform transform) {
		if (transform == null)
			return;

		// concatenate multiplies on the right, so the newest transform acts on coordinates before
		// the earlier ones. Example: translate(10, 0) followed by scale(2, 2) maps point (1, 1)
		// first to (2, 2) and then to (12, 2).
		layerTransform.concatenate(transform);
		layerTransformChanged = true;
	}

	/**
	 * <p>Applies a rotation specified by 
	 * <span class="argument">radians</span>, 
	 * <span class="argument">anchorX</span>, and 
	 * <span class="argument">anchorY</span> to the current <i>layerTransform</i>.</p>
	 * 
	 * @param radians the distance to rotate in radians (0 to 2 pi is 0 to 360 degrees)
	 * @param anchorX X coordinate of the anchor point of the rotate in <i>Drawing Coordinates</i>
	 * @param anchorY Y coordinate of the anchor point of the rotate in <i>Drawing Coordinates</i>
	 */
	public void rotate(double radians, double anchorX, double anchorY) {
		// The rotation turns about (anchorX, anchorY). Like the other transform methods, it acts
		// before everything already in layerTransform.
		AffineTransform transform = AffineTransform.getRotateInstance(radians, anchorX, anchorY);
		layerTransform.concatenate(transform);
		layerTransformChanged = true;
	}

	/**
	 * <p>Applies the scale specified by 
	 * <span class="argument">scaleX</span> and 
	 * <span class="argument">scaleY</span> to the current <i>layerTransform</i>.</p>
	 * 
	 * @param scaleX multiplier for all of the x coordinate values of the rendered
     * graphics that use this layer
	 * @param scaleY multiplier for all of the y coordinate values of the rendered
     * graphics that use this layer
	 */
	public void scale(double scaleX, double scaleY) {
		AffineTransform transform = AffineTransform.getScaleInstance(scaleX, scaleY);
		layerTransform.concatenate(transform);
		layerTransformChanged = true;
	}
	/**
	 * <p>Applies the shear specified by 
	 * <span class="argument">shearX</span> and 
	 * <span class="argument">shearY</span> to the current <i>layerTransform</i>.</p>
	 * 
	 * @param shearX multiplier by which coordinates are shifted in the direction
     * of the positive X axis as a factor of their Y coordinate
	 * @param shearY multiplier by which coordinates are shifted in the direction
     * of the positive Y axis as a factor of their X coordinate
	 */
	public void shear(double shearX, double shearY) {
		AffineTransform transform = AffineTransform.getShearInstance(shearX, shearY);
		layerTransform.concatenate(transform);
		layerTransformChanged = true;
	}

	/**
	 * <p>Applies the translation specified by 
	 * <span class="argument">deltaX</span> and 
	 * <span class="argument">deltaY</span> to the current <i>layerTransform</i>.</p>
	 * 
	 * @param deltaX distance to translate along the x axis in <i>Drawing Coordinates</i>
	 * @param deltaY distance to translate along the y axis in <i>Drawing Coordinates</i>
	 */
	public void translate(double deltaX, double deltaY) {
		AffineTransform transform = AffineTransform.getTranslateInstance(deltaX, deltaY);
		layerTransform.concatenate(transform);
		layerTransformChanged = true;
	}
	
	// **********************************************************************
	// The following draw the layer
	// **********************************************************************

	/**
	 * <p>Constructor for the <i>GWLayer</i> object.</p>
	 */
	public GWLayer() {
	}
	
	/**
	 * <p>Draw the <i>GWLayer</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param graphics2D <i>Graphics2D</i> object in whose context this <i>GWLayer</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill Value indicating whether a <i>Shape</i> should be filled or drawn ({@code true}
	 * indicates fill and {@code false} indicates draw). If the 
	 * <a href="#getFill()"><span class="argument">fill</span></a> value set for this 
	 * <i>GWLayer</i> is not null, it is used instead.
	 * <br>
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayer</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	public void draw(Graphics2D graphics2D, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// *******************************************************************
		// Create the Graphics2D we will draw into.
		Graphics2D g2d = (Graphics2D)graphics2D.create(); 
		
		// *******************************************************************
		// Set the clip before anything else changes it.
		
		if (clipTransformType != 0) {
			// The +1.0 makes the right and bottom extents inclusive: a left of 0 and a right of 99
			// give a width of 100.
			if (clipTransformType == 1) {
				// clip to the graphics window
				double dxClipEast = gw.getDxExtLeft();
				double dyClipNorth = gw.getDyExtTop();
				double dxClipWest = gw.getDxExtRight();
				double dyClipSouth = gw.getDyExtBottom();
				clip = new Rectangle2D.Double(dxClipEast, dyClipNorth,
						(dxClipWest + 1.0D - dxClipEast), (dyClipSouth + 1.0D - dyClipNorth));
			} else if (clipTransformType == 2) {
				// clip to the data area
				double dxClipEast = gw.getDxLeft();
				double dyClipNorth = gw.getDyTop();
				double dxClipWest = gw.getDxRight();
				double dyClipSouth = gw.getDyBottom();
				// Same inclusive width and height as the graphics window case, taken from the data
				// area bounds.
				clip = new Rectangle2D.Double(dxClipEast, dyClipNorth,
						(dxClipWest + 1.0D - dxClipEast), (dyClipSouth + 1.0D - dyClipNorth));
			} else if (clipTransformType == 3) {
				// transform clipTransformSave to Drawing Coordinates
				if (clipTransformSave != null) {
					// The saved shape keeps its size and orientation and is moved so the center of
					// its bounding box lands on the drawing position of (clipPlotX, clipPlotY).
					// Example: bounds centered at (5, 5) and a target of (100, 40) translate it by
					// (95, 35).
					double dx = gw.getDrawingX(clipPlotX);
					double dy = gw.getDrawingY(clipPlotY);
			    	Rectangle2D bounds = clipTransformSave.getBounds2D();
			    	AffineTransform transform = AffineTransform.getTranslateInstance(dx - bounds.getCenterX(), dy - bounds.getCenterY());
			    	clip = transform.createTransformedShape(clipTransformSave);
				}
			} else if (clipTransformType == 4) {
				// transform clipTransformSave to Device Coordinates and clip
				if (clipTransformSave != null) {
					// Uses the drawingToPlot passed to this call. The result is not recomputed if
					// that transform changes later.
					clip = drawingToPlot.createTransformedShape(clipTransformSave);
				}
			}
			// The computed clip is cached in clip and the saved shape is dropped, so later draws
			// skip this block. If the saved shape was null for types 3 or 4, clip keeps its
			// earlier value.
			clipTransformType = 0;
			clipTransformSave = null;
		}
		
		// **********************************************************************
		// Set the fill value
		
		if (layerFill != null)
			fill = layerFill;
		
		// **********************************************************************
		
		// Need to change anything?
		if (layerPaint != null)
			g2d.setPaint(layerPaint);

		// Like the paint above, every override goes to the copy made by create(), so it never
		// reaches the caller's Graphics2D or other layers.
		if (layerFont != null)
			g2d.setFont(layerFont);
		
		if (layerStroke != null)
			g2d.setStroke(layerStroke);
		
		if (layerComposite != null)
			g2d.setComposite(layerComposite);

		// addRenderingHints merges, so keys this layer does not set keep the caller's values. The
		// clip that follows is intersected with the existing clip, so a layer can narrow the
		// drawing area but never widen it.
		if (layerRenderingHints != null)
			g2d.addRenderingHints(layerRenderingHints);

		// set the clip for this layer
		if (clip != null)
			g2d.clip(clip);

		// Plot it
		drawLayer(g2d, fill, drawingToPlot, gw);
		
		// layerTransform is not applied here. Each drawLayer applies it, if at all, at its own
		// place among its other transforms.
		return;
	}

	/**
	 * <p>Draw the <i>GWLayer</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g2d <i>Graphics2D</i> object in whose context this <i>GWLayer</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill Value indicating whether a <i>Shape</i> should be filled or drawn ({@code true}
	 * indicates fill and {@code false} indicates draw). 
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayer</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	public abstract void drawLayer(Graphics2D g2d, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw);
	
}
