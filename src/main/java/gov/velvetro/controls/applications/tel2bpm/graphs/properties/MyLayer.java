package gov.velvetro.controls.applications.tel2bpm.graphs.properties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Class layer provides information about an imageLayer:
 *  * layer offset (to draw them in different points of graph)
 *  * layer name
 *  * layer bitmap sheet
 *
 */
public class MyLayer  {
	/** Layer name */
	private String name = "unnamed";
	/** Layer offset */
	private Point offset = new Point(0, 0);
	
	/**
	 * Stays null until a transform is fixed; while null, the getter builds a pure shift from the
	 * current offset.
	 */
	AffineTransform affineTransform = null;
	
	/** Sheet (bitmap) of layer */
	BufferedImage sheet;

	/**
	 * Constructor of layer class. Each layer keeps bitmap picture layers may be
	 * different in size.
	 * @param width bitmap sheet width
	 * @param height bitmap sheet height
	 * @param imageType bitmap sheet type (allows trnslaparency)
	 */
	public MyLayer(int width, int height, int imageType) {
		sheet = new BufferedImage(width, height, imageType);
	}

	/**
	 * Constructor of layer class. Each layer keeps bitmap picture layers may be
	 * different in size, and has layer offset and name.
	 * @param width bitmap sheet width
	 * @param height bitmap sheet height
	 * @param imageType bitmap sheet type (allows trnslaparency)
	 * @param name layer name
	 * @param offset Offset of layer to shift layer
	 */
	public MyLayer(int width, int height, int imageType, String name, Point offset) {
		sheet = new BufferedImage(width, height, imageType);
		this.name = name;
		// The Point is stored by reference, but the transform below captures its x and y now, so
		// later changes to the offset do not move this transform.
		this.offset = offset;
		affineTransform = new AffineTransform(1, 0, 0, 1, offset.x, offset.y);
	}

	/**
	 * Get a name of this imageLayer
	 * @return  str layer name 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set a name of this imageLayer
	 * @param name layer name 
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get Point offset of this imageLayer
	 * @return Point layer offset 
	 */
	public Point getOffset() {
		return offset;
	}

	/**
	 * Set Point offset of this imageLayer
	 * @param offset layer offset 
	 */
	public void setOffset(Point offset) {
		// Does not rebuild affineTransform; the new offset only takes effect when no transform has
		// been fixed yet.
		this.offset = offset;
	}

	/**
	 * Get BufferedImage - bitmap layer
	 * @return BufferedImage bitmap layer 
	 */
	public BufferedImage getBufferedImage() {
		return sheet;
	}
	
	/**
	 * Get Affine transform for layer visualization 
	 * (as of now only one shift is implemented)
	 * @return AffineTransform
	 */
	public AffineTransform getLayaerAffineTransform() {
		if(affineTransform == null) {
			// A new instance on every call, built from whatever the offset is at that moment.
			return new AffineTransform(1, 0, 0, 1, offset.x, offset.y);
		}
		return affineTransform;
	}

	/**
	 * Flips Y axis of layer affine transform, keeping the layer offset
	 */
	public void inverseY() {
	
		// Mirrors y and then shifts: with offset (10, 100), sheet point (0, 30) maps to (10, 70).
		affineTransform = new AffineTransform(1, 0, 0, -1, offset.x, offset.y);
	}
	
	/**
	 * Create graphics for drawing on the layer sheet
	 * @return Graphics2D of the sheet 
	 */
	public Graphics2D createGraphics() {
		return sheet.createGraphics();
	}
	
	/**
	 * Set sheet size of layer; the new sheet is cleared to white
	 * @param width layouts width
	 * @param height layouts height
	 */
	public void setSheetSize(int width, int height) {
		// Keeps the image type but discards the old pixels; Graphics2D objects obtained earlier
		// still draw on the old sheet.
		sheet = new BufferedImage(width, height, sheet.getType());
		Graphics2D g = sheet.createGraphics();
		// A new BufferedImage starts with all-zero pixels, so the sheet is painted white
		// explicitly.
		g.setBackground(new Color(255, 255, 255));
		g.clearRect(0, 0, sheet.getWidth(), sheet.getHeight());
	}
	
}
