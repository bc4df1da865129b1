package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedString;

/**
 * <p>A {@link GWLayer} which is a <i>String</i> or <i>AttributString</i> at a single 
 * <i>Plot Coordinates</i> location.</p>
 * 
 * @see GWLayerImage
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayerStringPC extends GWLayer {
		
	private AttributedString attributedString = null;
	private String simpleString = null;
	private TextLayout textLayout = null;
	/**
	 * These are plot units, converted to drawing units on every draw, so the text follows changes
	 * in the window's scaling.
	 */
	private double xPosition = 0.0D;
	private double yPosition = 0.0D;
	
	/**
	 * <p>Constructor for a GWLayerStringPC.</p>
	 * 
	 * @param simpleString The <i>String</i> to be drawn using the current <i>Font</i>
	 * at the specified Plot coordinates.
	 * @param xPosition horizontal location, in Plot Coordinates, to draw the string
	 * @param yPosition vertical location, in Plot Coordinates, to draw the string
	 */
	public GWLayerStringPC(String simpleString, double xPosition, double yPosition) {
		this.simpleString = simpleString;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Constructor for a GWLayerStringPC.</p>
	 * 
	 * @param attributedString The <i>AttributedString</i> to be drawn.
	 * @param xPosition horizontal location, in Plot Coordinates, to draw the 
	 * <i>AttributedString</i>.
	 * @param yPosition vertical location, in Plot Coordinates, to draw the 
	 * <i>AttributedString</i>.
	 */
	public GWLayerStringPC(AttributedString attributedString, double xPosition, double yPosition) {
		this.attributedString = attributedString;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Constructor for a GWLayerStringPC.</p>
	 * 
	 * @param textLayout The <i>TextLayout</i> to be drawn.
	 * @param xPosition horizontal location, in Plot Coordinates, to draw the <i>TextLayout</i>
	 * coordinates.
	 * @param yPosition vertical location, in Plot Coordinates, to draw the <i>TextLayout</i>
	 * coordinates.
	 */
	public GWLayerStringPC(TextLayout textLayout, double xPosition, double yPosition) {
		this.textLayout = textLayout;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}

	/**
	 * <p>Non-deforming (does not skew or scale) a <i>string's</i> rotation by introducing 
	 * a new draw-to-plot conversion factor at the <i>plotX,plotY</i> before applying the 
	 * rotation at <i>angle_radians</i>. The existing <b>layerTransform</b> applied to the
	 * <i>String</i> or <i>AttributedString</i> (or other <i>GWLayer</i> object) is kept.</p>
	 * 
	 * @param angle_radians the distance to rotate in radians (0 to 2 pi is 0 to 360 degrees)
	 * @param plotX X coordinate of the anchor point of the rotate in <i>Plot Coordinates</i>
	 * @param plotY Y coordinate of the anchor point of the rotate in <i>Plot Coordinates</i>
	 * @param gw <i>GraphicsWindow</i> object that owns the draw-to-plot conversion factor object.
	 * Nothing is done if gw is <i>null</i>
	 */
	public void nonDeformingRotate(double angle_radians, double plotX, double plotY, GraphicsWindow gw) {
		// A null window leaves layerTransform unchanged.
		if (gw == null)
			return;
		// The anchor is converted once, here. A later change in gw's scaling is not reflected in
		// the stored rotation.
		double x = gw.getDrawingX(plotX);
		double y = gw.getDrawingY(plotY);
		AffineTransform transform = new AffineTransform();
		transform.concatenate(gw.getDrawToPlot());
		// A point passes through gw.getPlotToDraw() first, then the rotation about (x, y), then
		// gw.getDrawToPlot(). The whole product then acts ahead of the transforms already in
		// layerTransform.
		transform.concatenate(AffineTransform.getRotateInstance(angle_radians, x, y));
		transform.concatenate(gw.getPlotToDraw());
		layerTransform.concatenate(transform);
		layerTransformChanged = true;			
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
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayerStringPC</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// is the coordinate to be converted to drawing coordinates so it can be converted to devices coordinates?
		double x = gw.getDrawingX(xPosition);
		// gw must not be null here, unlike in nonDeformingRotate.
		double y = gw.getDrawingY(yPosition);
		
		// now transform it to device coordinates before doing any converts to the String or AttributedString
		if (layerTransformChanged) {
			// This runs only when a layer transform was set. Applied to the text position,
			// gw.getDrawToPlot() acts first, then layerTransform, then drawingToPlot. Without a
			// layer transform none of these is applied, and the text is drawn at (x, y) in g's
			// current space.
			g.transform(drawingToPlot);
			g.transform(layerTransform);
			g.transform(gw.getDrawToPlot());
		}

		// draw whichever text form was given
		if (simpleString != null)
			g.drawString(simpleString, (float)x, (float)y);
		else if (attributedString != null)
			g.drawString(attributedString.getIterator(), (float)x, (float)y);
		else if (textLayout != null) {
			// The position is the left end of the text baseline.
			textLayout.draw(g, (float)x, (float)y);
		}
	}
}
