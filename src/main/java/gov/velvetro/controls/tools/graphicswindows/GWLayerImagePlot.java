package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * <p>A {@link GWLayer} which is an <i>Image</i> at a single coordinate location.</p>
 * 
 * @see GWLayerImage
 * @see GWLayerImagePlot
 * @see GWLayerShapeDC
 * @see GWLayerShapePC
 * @see GWLayerStringDC
 * @see GWLayerStringPC
 * @see GWLayers
 */
public class GWLayerImagePlot extends GWLayer {
	
	/**
	 * Position is in Drawing Coordinate units.
	 */
	public static final int DRAWING_COORD = 1;
	/**
	 * Position is in Data/Plot Coordinate units.
	 */
	public static final int PLOT_COORD = 2;
	
	/**
	 * These give the center of the image, not its top-left corner as in GWLayerImage.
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
	 * <p>Constructor for the <i>GWLayerImagePlot</i> object.</p>
	 * 
	 * @param image The <i>Image</i> to be drawn.
	 * @param coordType The coordinate type of the <span class="argument">xPosition</span>
	 * and <span class="argument">yPosition</span> values. If not <i>PLOT_COORD</i>, then
	 * <i>DRAWING_COORD</i> will be used.</p>
	 * @param xPosition The X position to center the <i>image</i> about using the coordinate
	 * type specified by <span class="argument">coordType</span>.
	 * @param yPosition The Y position to center the <i>image</i> about using the coordinate
	 * type specified by <span class="argument">coordType</span>.
	 * @param scaleX value to enlarge the <i>image</i> horizontally (X axis). A value of 
	 * 0.5 will scale the image to half its width, a value of 2 will scale the image to 
	 * double its width.
	 * @param scaleY value to enlarge the <i>image</i> vertically (Y axis). A value of 
	 * 0.5 will scale the image to half its height, a value of 2 will scale the image to 
	 * double its height.
	 * @param rotationAngle the angle in radians to rotate the <i>image</i>
	 * about the <i>xPosition</i> and <i>yPosition</i> center.
	 * </p>
	 */
	public GWLayerImagePlot(Image image, int coordType, double xPosition, double yPosition, double scaleX, double scaleY, double rotationAngle) {
		this.image = image;
		// Any value other than PLOT_COORD becomes DRAWING_COORD.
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
	 * @param g <i>Graphics2D</i> object in whose context this <i>GWLayerImagePlot</i> 
	 * will be drawn. For those classes that utilize untransformed <i>Strokes</i> and <i>Fonts</i>, 
	 * those objects will already be transformed to the device coordinates. The values in this 
	 * <i>Graphics2D</i> object are NOT the default values when this method is called.
	 * <bt>
	 * @param fill No fill/draw fill for <i>Images</i> so this value is ignored.
	 * @param drawingToPlot <i>AffineTransform</i> used to convert drawing coordinates to device
	 * coordinates.
	 * @param gw <i>GraphicsWindow</i> that owns the <i>GWLayerImagePlot</i> object being drawn.
	 * It allows determining the current data area boundaries and other parameters.
	 */
	@Override
	public void drawLayer(Graphics2D g, Boolean fill, AffineTransform drawingToPlot, GraphicsWindow gw) {
		
		// nothing to draw without an <i>Image</i>.
		if (image == null)
			return;
		
		// is the coordinate to be converted to drawing coordinates?
		double x = xPosition;
		double y = yPosition;
		// Plot positions are converted on every draw. Net effect of the transforms below: pixels
		// are scaled, the top-left corner is moved to (dx0, dy0) so the image center sits on (x,
		// y), the image is rotated about that center, and then it is mapped by layerTransform.
		if (coordType == PLOT_COORD) {
			x = gw.getDrawingX(xPosition);
			y = gw.getDrawingY(yPosition);
		}
		
		// top left corner of the (scaled) image so that it is centered at x, y
		double dx0 = x - (double)image.getWidth(null)/2.0D;
		// Image.getWidth(null) and getHeight(null) return -1 while the size is still unknown, so
		// the image must be loaded for the centering to hold.
		double dy0 = y - (double)image.getHeight(null)/2.0D;
		// With scaling, the offset uses the scaled size. Example: a 40 by 20 image at scale 2
		// centered on (100, 50) gets its top-left corner at (60, 30) and spans to (140, 70).
		if ((scaleX != 1.0D) || (scaleY != 1.0D)) {
			dx0 = x - (double)image.getWidth(null)*scaleX/2.0D;
			dy0 = y - (double)image.getHeight(null)*scaleY/2.0D;
		}
		
		// Apply the layer transforms, etc.
		if (layerTransformChanged)
			g.transform(layerTransform);
			
		// rotate everything before moving to the final location
		if (rotationAngle != 0.0D)
			g.rotate(rotationAngle, x, y);

		// move to the location we want for drawing
		if ((dx0 != 0.0D) || (dy0 != 0.0D))
			g.translate(dx0, dy0); 

		// scale is the final transform
		if ((scaleX != 1.0D) || (scaleY != 1.0D))
			g.scale(scaleX, scaleY);
		
		// no extra transform and no <i>ImageObserver</i>
		g.drawImage(image, null, null);
	}
}
