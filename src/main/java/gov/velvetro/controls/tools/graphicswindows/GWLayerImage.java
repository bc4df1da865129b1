package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * <p>A {@link GWLayer} which is an <i>Image</i> at a single coordinate location.</p>
 * 
 * @see GWLayerImagePlot
 * @see GWLayerImage
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayerImage extends GWLayer {
	
	/**
	 * Position is in Drawing Coordinate units.
	 */
	public static final int DRAWING_COORD = 1;
	/**
	 * Position is in Data/Plot Coordinate units.
	 */
	public static final int PLOT_COORD = 2;
	
	/**
	 * The position is in the units chosen by coordType. The one-argument constructor leaves the
	 * image at drawing (0, 0), unscaled and unrotated.
	 */
	private double xPosition = 0.0D;
	private double yPosition = 0.0D;
	private int    coordType = DRAWING_COORD;
	private double scaleX = 1.0D;
	private double scaleY = 1.0D;
	private double rotationAngle = 0.0D;
	
	/**
	 * A null image makes drawLayer draw nothing.
	 */
	private Image image = null;
	
	/**
	 * <p>Constructor for a GWLayerImage at Drawing Coordinates 0,0 unscaled and unrotated.</p>
	 * 
	 * @param image The <i>Image</i> to be drawn.
	 */
	public GWLayerImage(Image image) {
		this.image = image;
	}
	
	/**
	 * <p>Constructor for the <i>GWLayerImage</i> object.</p>
	 * 
	 * @param image The <i>Image</i> to be drawn.
	 * @param coordType The coordinate type of the <span class="argument">xPosition</span>
	 * and <span class="argument">yPosition</span> values. If not <i>PLOT_COORD</i>, then
	 * <i>DRAWING_COORD</i> will be used.</p>
	 * @param xPosition The X position to draw the <i>image</i> at using the coordinate
	 * type specified by <span class="argument">coordType</span>.
	 * @param yPosition The Y position to draw the <i>image</i> at using the coordinate
	 * type specified by <span class="argument">coordType</span>.
	 * @param scaleX value to enlarge the <i>image</i> horizontally (X axis). A value of 
	 * 0.5 will scale the image to half its width, a value of 2 will scale the image to 
	 * double its width.
	 * @param scaleY value to enlarge the <i>image</i> vertically (Y axis). A value of 
	 * 0.5 will scale the image to half its height, a value of 2 will scale the image to 
	 * double its height.
	 * @param rotationAngle the angle in radians to rotate the <i>image</i>
	 * about the <i>xPosition</i> and <i>yPosition</i> point.
	 * </p>
	 */
	public GWLayerImage(Image image, int coordType, double xPosition, double yPosition, double scaleX, double scaleY, double rotationAngle) {
		this.image = image;
		// Any value other than PLOT_COORD, including 0 or a negative number, becomes
		// DRAWING_COORD, so coordType always holds one of the two constants.
		if (coordType != PLOT_COORD)
			coordType = DRAWING_COORD;
		this.coordType = coordType;
		this.xPosition = xPosition;
		this.yPosition = yPosition;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotationAngle = rotationAngle;
	}
	
	/**
	 * <p>Draw the <i>GWLayer</i> object in the content of the passed <i>Graphics2D</i> object.
	 * The <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates should also be passed in so it will not have to be repeated recalculated.</p>
	 *
	 * @param g <i>Graphics2D</i> object in whose context this <i>GWLayerImage</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill No fill/draw fill for <i>Images</i> so this value is ignored.
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayerImage</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// nothing to draw without an <i>Image</i>.
		if (image == null)
			return;
		
		// is the coordinate to be converted to drawing coordinates?
		double x = xPosition;
		// The transforms below compose so that image pixels are scaled first, then placed with
		// their top-left corner on (x, y), then rotated about that corner, and finally mapped by
		// layerTransform.
		double y = yPosition;
		// Plot positions are converted on every draw, so the image follows changes in the window's
		// scaling.
		if (coordType == PLOT_COORD) {
			x = gw.getDrawingX(xPosition);
			y = gw.getDrawingY(yPosition);
		}
		
		// Apply the layer transforms, etc.
		if (layerTransformChanged)
			g.transform(layerTransform);
			
		// rotate everything before moving to the final location
		if (rotationAngle != 0.0D)
			g.rotate(rotationAngle, x, y);

		// move to the location we want for drawing
		if ((x != 0.0D) || (y != 0.0D))
			g.translate(x, y); 

		// scale is the final transform
		if ((scaleX != 1.0D) || (scaleY != 1.0D))
			g.scale(scaleX, scaleY);
		
		// no extra transform and no <i>ImageObserver</i>
		g.drawImage(image, null, null);
	}
}
