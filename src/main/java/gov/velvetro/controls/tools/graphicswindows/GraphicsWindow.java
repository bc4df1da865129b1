package gov.velvetro.controls.tools.graphicswindows;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
================================================================================

This class implements a data structure for defining a range in a plane
that can be attached to a GWBufferedImage.  The range contains values for the
drawing coordinates and plot coordinates. 

--------------------------------------------------------------------------------
*/
public class GraphicsWindow {
	
	// Left/Bottom& Right/Top in normalized image coord system (0 to 1,0 to 1)
	private double fxLeft = 0.0, fyBottom = 0.0;
	private double fxRight = 1.0, fyTop = 1.0;
	// Extended Left/Bottom& Right/Top in normalized image coord system (0 to 1,0 to 1)
	private double fxExtLeft = 0.0, fyExtBottom = 0.0;
	private double fxExtRight = 1.0, fyExtTop = 1.0;
	// Left/Bottom& Right/Top in drawing coord system (pixels)
	private double dxLeft = 0.0, dyBottom = 0.0;
	private double dxRight = 1.0, dyTop = 1.0;
	// Extended Left/Bottom& Right/Top in drawing coord system (pixels)
	private double dxExtLeft = 0.0, dyExtBottom = 0.0;
	private double dxExtRight = 1.0, dyExtTop = 1.0;
	
	private Rectangle2D dataRectangle = new Rectangle2D.Double();
	private Rectangle2D extRectangle = new Rectangle2D.Double();
	
	// Left/Bottom& Right/Top in plot coord system
	private double xLeftPlot = 0.0, yBottomPlot = 0.0;
	private double xRightPlot = 1.0, yTopPlot = 1.0;
	
	private AffineTransform plotToDraw = new AffineTransform();
	private AffineTransform drawToPlot = new AffineTransform();
	private double m00 = 1.0, m01 = 0.0, m02 = 0.0;
	private double m10 = 0.0, m11 = 1.0, m12 = 0.0;
	
	private String id; 				// Unique id of this window within the GWBufferedImage that contains it
	
	private GWBufferedImage owner = null;
	private Paint defaultPaint = null;
	private Font defaultFont = null;
	private Stroke defaultStroke = null;
	private Composite defaultComposite = null;
	private RenderingHints defaultRenderingHints = null;
	private Boolean defaultFill = null;
	private Shape clip = null;
	
	private ArrayList<GWLayer> gwLayers = new ArrayList<GWLayer>();
	private Paint backgroundPaint = Color.white;
	
	private int[] dataRGBSave = null;
	private int[] extRGBSave = null;

	/**
	  Creates an instance of GraphicsWindow.  The extended range equals the given range.
	  @param id Unique id for this GraphicsWindow.
	  @param fxLeft Horizontal position of left edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fyBottom Vertical position of bottom edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fxRight Horizontal position of right edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fyTop Vertical position of top edge of GraphicsWindow in 0 to 1 coordinates.
	*/
	public GraphicsWindow(final String id, final double fxLeft, final double fyBottom,
			              final double fxRight, final double fyTop) {
		this(id, fxLeft, fyBottom, fxRight, fyTop, fxLeft, fyBottom, fxRight, fyTop);
	}
	
	/**
	  Creates an instance of GraphicsWindow. Optionally, a extended GW range can be specified.
	  This extented region is intended to provide a buffered area around the GraphicsWindow.
	  If the extended ranges are smaller, then they are enlarged to cover at least the given GW range.
	  These extended coordinates are valid locations for drawing. WARNING: Erasing a Graphicswindow,
	  through the use of erase(), will fill this extended GW range with the default background paint. 
	  @param id Unique id for this GraphicsWindow.
	  @param fxLeft Horizontal position of left edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fyBottom Vertical position of bottom edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fxRight Horizontal position of right edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fyTop Vertical position of top edge of GraphicsWindow in 0 to 1 coordinates.
	  @param fxExtLeft Left edge of Extended GraphicsWindow in 0 to 1 coordinates.
	  @param fyExtBottom Bottom edge of Extended GraphicsWindow in 0 to 1 coordinates.
	  @param fxExtRight Right edge of Extended GraphicsWindow in 0 to 1 coordinates.
	  @param fyExtTop Top edge of Extended GraphicsWindow in 0 to 1 coordinates.
	*/
	public GraphicsWindow(final String id, double fxLeft, double fyBottom,
            			  double fxRight, double fyTop, double fxExtLeft, double fyExtBottom,
                          double fxExtRight, double fyExtTop) {
		// Normalizes the fractional edges in a fixed order: clamp each value to 0..1, swap
		// reversed pairs, replace an empty span with the full 0..1 span, then grow the extended
		// range to enclose the data range.
		this.id = id; 
		// Clamping comes before the swap and the empty-span test, so two values beyond the same
		// border collapse together; fxLeft 1.2 and fxRight 1.5 both become 1.0 and are then reset
		// to 0..1.
		if (fxRight < 0.0) fxRight = 0.0;
		if (fyBottom < 0.0) fyBottom = 0.0;
		if (fxLeft < 0.0) fxLeft = 0.0;
		if (fyTop < 0.0) fyTop = 0.0;
		if (fxExtRight < 0.0) fxExtRight = 0.0;
		if (fyExtBottom < 0.0) fyExtBottom = 0.0;
		if (fxExtLeft < 0.0) fxExtLeft = 0.0;
		if (fyExtTop < 0.0) fyExtTop = 0.0;
		if (fxRight > 1.0) fxRight = 1.0;
		if (fyBottom > 1.0) fyBottom = 1.0;
		if (fxLeft > 1.0) fxLeft = 1.0;
		if (fyTop > 1.0) fyTop = 1.0;
		if (fxExtRight > 1.0) fxExtRight = 1.0;
		if (fyExtBottom > 1.0) fyExtBottom = 1.0;
		if (fxExtLeft > 1.0) fxExtLeft = 1.0;
		if (fyExtTop > 1.0) fyExtTop = 1.0;
		// After these swaps, left <= right and bottom <= top hold for both ranges.
		if (fxLeft > fxRight) {
			double temp = fxLeft;
			fxLeft = fxRight;
			fxRight = temp;
		}
		if (fyBottom > fyTop) {
			double temp = fyBottom;
			fyBottom = fyTop;
			fyTop = temp;
		}
		if (fxExtLeft > fxExtRight) {
			double temp = fxExtLeft;
			fxExtLeft = fxExtRight;
			fxExtRight = temp;
		}
		if (fyExtBottom > fyExtTop) {
			double temp = fyExtBottom;
			fyExtBottom = fyExtTop;
			fyExtTop = temp;
		}
		// A zero-width or zero-height span is replaced by the whole 0..1 span rather than
		// rejected.
		if (fxLeft == fxRight) {
			fxLeft = 0.0;
			fxRight = 1.0;
		}
		if (fyBottom == fyTop) {
			fyBottom = 0.0;
			fyTop = 1.0;
		}
		if (fxExtLeft == fxExtRight) {
			fxExtLeft = 0.0;
			fxExtRight = 1.0;
		}
		if (fyExtBottom == fyExtTop) {
			fyExtBottom = 0.0;
			fyExtTop = 1.0;
		}
		// Runs after the resets so the enclosing check sees the final data edges; data 0.2..0.8
		// with extended 0.3..0.7 gives extended 0.2..0.8.
		if (fxExtLeft > fxLeft) fxExtLeft = fxLeft;
		if (fyExtBottom > fyBottom) fyExtBottom = fyBottom;
		if (fxExtRight < fxRight) fxExtRight = fxRight;
		if (fyExtTop < fyTop) fyExtTop = fyTop;
		this.fxLeft = fxLeft;
		this.fyBottom = fyBottom; 
		this.fxRight = fxRight;
		this.fyTop = fyTop; 
		this.fxExtLeft = fxExtLeft;
		this.fyExtBottom = fyExtBottom; 
		this.fxExtRight = fxExtRight;
		this.fyExtTop = fyExtTop; 
		
		// Until the owner supplies pixel positions, drawing coordinates equal the fractions, with
		// bottom numerically below top.
		dxLeft = fxLeft;
		dyBottom = fyBottom; 
		dxRight = fxRight; 
		dyTop = fyTop; 
		dxExtLeft = fxExtLeft;
		dyExtBottom = fyExtBottom; 
		dxExtRight = fxExtRight;
		dyExtTop = fyExtTop; 
		
		// Create the GW and extended GW rectangles
		computeGWRectangles();
		// The plot range defaults to 0..1, so plot and drawing coordinates coincide until
		// setPlotScale is called.
		computeAffineTransform();
	}
	
	/**
	  Sets the range of the plot coordinates for this GraphicsWindow.
	*/
	public void setPlotScale(final double xLeftPlot, final double yBottomPlot,
	                      final double xRightPlot, final double yTopPlot) {
		// Left must differ from right, and bottom from top; equal values make the scale factors
		// infinite or NaN. A reversed range is accepted and mirrors that axis.
		this.xLeftPlot = xLeftPlot;
		this.yBottomPlot = yBottomPlot; 
		this.xRightPlot = xRightPlot;
		this.yTopPlot = yTopPlot;
		computeAffineTransform();
	}
	
	/**
	  Sets the range of the drawing coordinates for this GraphicsWindow.
	  In general, this method should not be called by the user.  It is
	  used by GWBufferedImage for bookkeeping.
	*/
	public void setDrawingCoordinates(GWBufferedImage owner, double dxLeft, double dyBottom,
			double dxRight, double dyTop, double dxExtLeft, double dyExtBottom,
            double dxExtRight, double dyExtTop) {
		// Values are stored as given, without clamping or reordering. Drawing y is treated as
		// growing downward, so dyTop is expected to be less than dyBottom.
		this.owner = owner;
		this.dxLeft = dxLeft;
		this.dyBottom = dyBottom;
		this.dxRight = dxRight;
		this.dyTop = dyTop;
		this.dxExtLeft = dxExtLeft;
		this.dyExtBottom = dyExtBottom;
		this.dxExtRight = dxExtRight;
		this.dyExtTop = dyExtTop;
		// Create the GW and extended GW rectangles
		computeGWRectangles();
		computeAffineTransform();
		// Replaces any clip set earlier with the extended area, so a custom clip must be set again
		// after each call.
		setCliptoGraphicsWindow();
		
	}
	
	/**
	  @return The unique id string for this GraphicsWindow within the owner GWBufferedImage.
	*/
	public String getID() { 
	    return id;
	}
	
	/**
	  @return The GWBufferedImage that contains this GraphicsWindow.
	*/
	public GWBufferedImage getOwner() {
	    return owner;
	}
	
	/**
	  @return Horizontal position of left edge of this GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFxLeft() { return fxLeft; }
	
	/**
	  @return Vertical position of bottom edge of this GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFyBottom() { return fyBottom; }
	
	/**
	  @return Horizontal position of right edge of this GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFxRight() { return fxRight; }
	
	/**
	  @return Vertical position of top edge of this GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFyTop() { return fyTop; }
	
	/**
	  @return Horizontal position of left edge of the extended GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFxExtLeft() { return fxExtLeft; }
	
	/**
	  @return Vertical position of bottom edge of the extended GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFyExtBottom() { return fyExtBottom; }
	
	/**
	  @return Horizontal position of right edge of the extended GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFxExtRight() { return fxExtRight; }
	
	/**
	  @return Vertical position of top edge of the extended GraphicsWindow in 0 to 1 coordinates.
	*/
	public double getFyExtTop() { return fyExtTop; }
	
	/**
	  @return Horizontal position of left edge of this GraphicsWindow in drawing coordinates.
	*/
	public double getDxLeft() { return dxLeft; }
	
	/**
	  @return Vertical position of bottom edge of this GraphicsWindow in drawing coordinates.
	*/
	public double getDyBottom() { return dyBottom; }
	
	/**	 
	  @return Horizontal position of right edge of this GraphicsWindow in drawing coordinates.
	*/
	public double getDxRight() { return dxRight; }
	
	/**
	  @return Vertical position of top edge of this GraphicsWindow in drawing coordinates.
	*/
	public double getDyTop() { return dyTop; }
	
	/**
	  @return Horizontal position of left edge of the extended GraphicsWindow in drawing coordinates.
	*/
	public double getDxExtLeft() { return dxExtLeft; }
	
	/**
	  @return Vertical position of bottom edge of the extended GraphicsWindow in drawing coordinates.
	*/
	public double getDyExtBottom() { return dyExtBottom; }
	
	/**
	  @return Horizontal position of right edge of the extended GraphicsWindow in drawing coordinates.
	*/
	public double getDxExtRight() { return dxExtRight; }
	
	/**
	  @return Vertical position of top edge of the extended GraphicsWindow in drawing coordinates.
	*/
	public double getDyExtTop() { return dyExtTop; }

	/**
     @return Horizontal position of left edge of this GraphicsWindow in plot coordinates.
	 */
	public double getXPlotLeft() { return xLeftPlot; }

	/**
     @return Vertical position of bottom edge of this GraphicsWindow in plot coordinates.
	 */
	public double getYPlotBottom() { return yBottomPlot; }

	/**
     @return Horizontal position of right edge of this GraphicsWindow in plot coordinates.
     */
    public double getXPlotRight() { return xRightPlot; }

    /**
     @return Vertical position of top edge of this GraphicsWindow in plot coordinates.
     */
    public double getYPlotTop() { return yTopPlot; }

    /**
     @return Horizontal position of left edge of this extended GraphicsWindow in plot coordinates.
     */
    public double getXExtPlotLeft() { return getPlotX(dxExtLeft); }
    
    /**
     @return Vertical position of bottom edge of this extended GraphicsWindow in plot coordinates.
     */
    public double getYExtPlotBottom() { return getPlotY(dyExtBottom); }

    /**
     @return Horizontal position of right edge of this extended GraphicsWindow in plot coordinates.
     */
    public double getXExtPlotRight() { return getPlotX(dxExtRight); }

    /**
     @return Vertical position of top edge of this extended GraphicsWindow in plot coordinates.
     */
    public double getYExtPlotTop() { return getPlotY(dyExtTop); }

    
    // Compute the Affine transforms
    private void computeAffineTransform() {
        // Each axis is a pure scale plus offset, with no rotation or shear. Example: drawing x
        // 50..450 over plot 0..100 gives m00 = 4 and m02 = 50, so plot 25 maps to 150.
        m00 = (dxRight - dxLeft)/(xRightPlot - xLeftPlot);
        m01 = 0.0;
        m02 = dxLeft - m00*xLeftPlot;
        m10 = 0.0;
        // With pixel bottom 300, pixel top 20 and plot 0..10, m11 = (20 - 300)/10 = -28 and m12 =
        // 300, so increasing plot y moves up the image.
        m11 = (dyTop - dyBottom)/(yTopPlot - yBottomPlot);
        m12 = dyBottom - m11*yBottomPlot;
        // AffineTransform takes its arguments in column order (m00, m10, m01, m11, m02, m12).
        plotToDraw = new AffineTransform(m00,m10,m01,m11,m02,m12);
        // The inverse is written out directly, which holds only because there is no shear: x = (d
        // - m02)/m00 = d/m00 - m02/m00. New instances are created on every call, so a transform
        // obtained earlier from a getter keeps the old scaling.
        drawToPlot = new AffineTransform(1.0/m00,m10,m01,1.0/m11,-m02/m00,-m12/m11); 
    }
    
    /**
     @return The AffineTransform used to transform points in the plot coordinate system to the drawing 
     coordinate system. */
    public AffineTransform getPlotToDraw() { return plotToDraw; }
    
    /**
     @return The AffineTransform used to transform points in the drawing coordinate system to the plot 
     coordinate system. */
    public AffineTransform getDrawToPlot() { return drawToPlot; }
    
    /**
     Transforms the given Shape from the plot coordinate system to the drawing coordinate system.
     @return The Shape transformed from the plot coordinate system to the drawing coordinate system.
     */
    public Shape transformShapeToDrawing(Shape shape) {
        return plotToDraw.createTransformedShape(shape);
    }
    
    /**
     Transforms the given Shape from the drawing coordinate system to the plot coordinate system.
     @return The Shape transformed from the drawing coordinate system to the plot coordinate system.
     */
    public Shape transformShapeToPlot(Shape shape) {
        return drawToPlot.createTransformedShape(shape);
    }
    
    /**
     @return The AffineTransform used to transform points in the plot coordinate system to the drawing 
     coordinate system. */
    public AffineTransform getPlotToDrawingTransform() { return plotToDraw; }
    
    /**
     Computes the drawing x coordinate for the given plot x value.
     @return The drawing x coordinate for the given plot x value.
     */
    public double getDrawingX(final double plotX) { return m00*plotX + m02; }
    
    /**
     Computes the drawing y coordinate for the given plot y value.
     @return The drawing y coordinate for the given plot y value.
     */
    public double getDrawingY(final double plotY) { return m11*plotY + m12; }
    
    /**
     Computes the plot x value for the given drawing x coordinate.
     @return The plot x value for the given drawing x coordinate.
     */
    public double getPlotX(final double drawingX) { return (drawingX - m02) / m00; }
    
    /**
     Computes the plot y value for the given drawing y coordinate.
     @return The plot y value for the given drawing y coordinate.
     */
    public double getPlotY(final double drawingY) { return (drawingY - m12) / m11; }
    
    /**
     Transforms the given Point2D from the plot coordinate system to the drawing coordinate system.
     @return Point2D The transformed Point2D in drawing coordinate system. Returns null if the
                  input point is null;
     */
    public Point2D getDrawingPoint(final Point2D point) {
        if (point == null) return null;
        double x = point.getX()*m00 + m02;
        double y = point.getY()*m11 + m12;
        return new Point2D.Double(x,y);
    }
    
    /**
     Transforms the given Point2D from the drawing coordinate system to the plot coordinate system.
     @return Point2D The transformed Point2D in plot coordinate system. Returns null if the
                  input point is null;
     */
    public Point2D getPlotPoint(final Point2D point) {
        if (point == null) return null;
        double x = (point.getX() - m02)/m00;
        double y = (point.getY() - m12)/m11;
        return new Point2D.Double(x,y);
    }
    
    /**
     Convert drawing coordinate delta to plot coordinate delta.
     @return The plot coordinate delta.
     */
    public double getDeltaXPlot(final double deltaX) {
        return deltaX/m00;
    }

    /**
     Convert drawing coordinate delta to plot coordinate delta.
     @return The plot coordinate delta.
     */
    public double getDeltaYPlot(final double deltaY) {
        return deltaY/m11;
    }

    /**
     Convert plot coordinate delta to drawing coordinate delta.
     @return The drawing coordinate delta.
     */
    public double getDeltaXDrawing(final double deltaX) {
        return deltaX*m00;
    }

    /**
     Convert plot coordinate delta to drawing coordinate delta.
     @return The drawing coordinate delta.
     */
    public double getDeltaYDrawing(final double deltaY) {
        return deltaY*m11;
    }
    
    // Create the GW and extended GW rectangles in image coordinates
    private void computeGWRectangles() {
    	// Placing the origin at dyTop with height dyBottom - dyTop assumes pixel y grows downward.
    	// Before setDrawingCoordinates, the fractional top is numerically above the bottom, so the
    	// height is negative and both contains checks return false.
    	dataRectangle = new Rectangle2D.Double(dxLeft,dyTop,(dxRight - dxLeft),(dyBottom - dyTop));
    	extRectangle = new Rectangle2D.Double(dxExtLeft,dyExtTop,(dxExtRight - dxExtLeft),(dyExtBottom - dyExtTop));	
    }
    
	/**
	  @return Returns true if (x,y) is inside this GraphicsWindow.
	*/
	public boolean inGraphicsWindow(final double x, final double y) {	
		// Rectangle2D.contains includes the left and top edges but excludes the right and bottom
		// ones.
		return dataRectangle.contains(x,y);
	}

	/**
	  @return Returns true if (x,y) is inside this extended GraphicsWindow.
	*/	
	public boolean inExtGraphicsWindow(final double x, final double y) {	
		return extRectangle.contains(x,y);
	}
	
	/**
	  Returns the current default Paint of this GraphicsWindow.
	  @return The current default Paint of this GraphicsWindow.
	*/
	public Paint getDefaultPaint() { return defaultPaint; }
	/**
	  Sets the current default Paint of this GraphicsWindow. If null, the Paint of the
	  graphics context is left unchanged.
	  @param defaultPaint The Paint for this GraphicsWindow.
	*/
	public void setDefaultPaint(Paint defaultPaint) { this.defaultPaint = defaultPaint; }

	/**
	  Returns the current default Stroke of this GraphicsWindow.
	  @return The current default Stroke of this GraphicsWindow.
	*/
	public Stroke getDefaultStroke() { return defaultStroke; }
	/**
	  Sets the current default Stroke of this GraphicsWindow. If null, the Stroke of the
	  graphics context is left unchanged.
	  @param defaultStroke The Stroke for this GraphicsWindow.
	*/
	public void setDefaultStroke(Stroke defaultStroke) { this.defaultStroke = defaultStroke; }
	
	/**
	  Returns the current default Font of this GraphicsWindow.
	  @return The current default Font of this GraphicsWindow.
	*/
	public Font getDefaultFont() { return defaultFont; }
	/**
	  Sets the current default Font of this GraphicsWindow. If null, the Font of the
	  graphics context is left unchanged.
	  @param defaultFont The Font for this GraphicsWindow.
	*/
	public void setDefaultFont(Font defaultFont) { this.defaultFont = defaultFont; }

	/**
	  Returns the current default Composite of this GraphicsWindow.
	  @return The current default Composite of this GraphicsWindow.
	*/
	public Composite getDefaultComposite() { return defaultComposite; }
	/**
	  Sets the current default Composite of this GraphicsWindow. If null, the Composite of the
	  graphics context is left unchanged.
	  @param defaultComposite The Composite for this GraphicsWindow.
	*/
	public void setDefaultComposite(Composite defaultComposite) { this.defaultComposite = defaultComposite; }
	
	/**
	  Returns the current default RenderingHints of this GraphicsWindow.
	  @return The current default RenderingHints of this GraphicsWindow.
	*/
	public RenderingHints getDefaultRenderingHints() { return defaultRenderingHints; }
	
	/**
	  Sets the current default RenderingHints of this GraphicsWindow. If null, the RenderingHints
	  of the graphics context are left unchanged.
	  @param defaultRenderingHints The RenderingHints for this GraphicsWindow.
	*/
	public void setDefaultRenderingHints(RenderingHints defaultRenderingHints) {
		this.defaultRenderingHints = defaultRenderingHints;
	}

	/**
	  Sets the current value for the specified RenderingHints.Key for this GraphicsWindow. If specified value is null
	  the specified RenderingHints.Key is removed from the defaultRenderingHints of this GraphicsWindow.
	  @param key RenderingHints.Key
	  @param value Object value of RenderingHints.Key.
	*/
	public void setDefaultRenderingHint(final RenderingHints.Key key, final Object value) {
        // Removing the key first means a null value deletes it; the map is created only when a
        // value is actually stored.
        if (key == null) return;
        if (defaultRenderingHints != null) defaultRenderingHints.remove(key);
        if (value != null) {
        	if (defaultRenderingHints == null) {
        		defaultRenderingHints = new RenderingHints(null);
        	}
        	( defaultRenderingHints).put(key, value);
        }
	}
	
	/**
	  Returns the current default fill option of this GraphicsWindow.
	  @return The current default fill option of this GraphicsWindow.
	*/
	public Boolean getDefaultFill() { return defaultFill; }
	/**
	  Sets the current default fill of this GraphicsWindow.
	  @param defaultFill The Fill for this GraphicsWindow.
	*/
	public void setDefaultFill(Boolean defaultFill) { this.defaultFill = defaultFill; }
	
	/**
	  Adds a GWLayer to this GraphicsWindow and notifies the owner of this GraphicsWindow
	  with immediate GUI update requested.
	  @param gwLayer GWLayer.
	*/
	public void addGWLayer(GWLayer gwLayer) {
		addGWLayer(gwLayer, true);
	}
	
	/**
	  Adds a GWLayer to this GraphicsWindow and notifies the owner of this GraphicsWindow.
	  @param gwLayer GWLayer.
	  @param asyncUIUpdate If true immediately update GUI associated with owner of this 
	    GraphicsWindow
	*/ 
	public void addGWLayer(GWLayer gwLayer, boolean asyncUIUpdate) {
		// Layers are only queued here and are not painted until draw runs. The owner is not
		// notified while the window is unattached.
		if (gwLayer == null) return;
		gwLayers.add(gwLayer);
		if (owner != null) owner.graphicsWindowChanged(this, asyncUIUpdate);
	}
	
	/**
	  Draws out the pending layers of this GraphicsWindow and then clears them.  This method
	  should not be called by the user.  It is called by the owner GWBufferedImage.
	  @param g The graphics context for drawing this GraphicsWindow. 
	  @param fill Sets the fill option of the shapes in the layers.  Ignored if the
	              defaultFill value of this GraphicsWindow is not null.
	*/
	public void draw(Graphics2D g,Boolean fill) {
		// Works on a copy, so the defaults and clip applied below do not leak into the caller's
		// graphics context.
		Graphics2D gc = (Graphics2D) g.create();
		// A non-null window default overrides the fill passed in by the caller.
		if (defaultFill != null) fill = defaultFill;
		if (defaultPaint != null) gc.setPaint(defaultPaint);
		if (defaultFont != null) gc.setFont(defaultFont);
		if (defaultStroke != null) gc.setStroke(defaultStroke);
		if (defaultComposite != null) gc.setComposite(defaultComposite);
		if (defaultRenderingHints != null) gc.addRenderingHints(defaultRenderingHints);
		// clip() intersects with any clip already present on the copied context.
		if (clip != null) gc.clip(clip);		
		for (int i=0;i<gwLayers.size();i++) {
			GWLayer layer = gwLayers.get(i);
			// Layers are drawn in insertion order, so later ones paint over earlier ones.
			layer.draw(gc, fill, plotToDraw, this);
		}
		// Each queued layer is drawn once and then discarded; drawing it again requires adding it
		// again.
		gwLayers.clear();
	}
	
	/**
	  Sets the background Paint used by the erase() method.
	  @param paint The background Paint.
	*/
	public void setBackgroundPaint(Paint paint) { this.backgroundPaint = paint; }
	
	/**
	  @return The background Paint used by the erase() method.
	*/
	public Paint getBackgroundPaint() { return backgroundPaint; }
	
	/**
	  Erases the pixels in the extended GraphicsWindow using the background Paint defined by the
	  setBackgroundPaint() method, with immediate GUI update requested.
	*/
	public void erase() { erase(true); }

	/**
	  Erases the pixels in the extended GraphicsWindow using the background Paint defined by the
	  setBackgroundPaint() method.  Discards any saved pixel copies.
	  @param asyncUIUpdate If true immediately update GUI associated with owner of this 
	    GraphicsWindow.
	*/
	public void erase(boolean asyncUIUpdate) {
		// The erase is not immediate. It is queued as a filled rectangle and painted on the next
		// draw, after any layers already pending.
		Rectangle2D.Double rectangle = new Rectangle2D.Double(dxExtLeft,dyExtTop,(dxExtRight - 
				dxExtLeft),(dyExtBottom - dyExtTop));
		GWLayerShapeDC layer = new GWLayerShapeDC(rectangle);
		layer.setFill(new Boolean(true));
		layer.setPaint(backgroundPaint);
		layer.setIgnorClip(true);
		// Under SrcOver, a translucent background paint blends with the old pixels instead of
		// replacing them.
		layer.setComposite(AlphaComposite.SrcOver);
		addGWLayer(layer,asyncUIUpdate);
		// Saved copies are dropped, so a later restore does nothing until a new save is made.
		dataRGBSave = null;
		extRGBSave = null;
	}
	
	/**
	  Erases the pixels in the data area of GraphicsWindow using the background Paint defined by 
	  the setBackgroundPaint() method, with immediate GUI update requested.
	*/
	public void eraseDataArea() { eraseDataArea(true); }

	/**
	  Erases the pixels in the data area of GraphicsWindow using the background Paint defined by 
	  the setBackgroundPaint() method.  Discards any saved pixel copies.
	  @param asyncUIUpdate If true immediately update GUI associated with owner of this 
	    GraphicsWindow.
	*/
	public void eraseDataArea(boolean asyncUIUpdate) {
		Rectangle2D.Double rectangle = new Rectangle2D.Double(dxLeft,dyTop,(dxRight-dxLeft),(dyBottom-dyTop));
		GWLayerShapeDC layer = new GWLayerShapeDC(rectangle);
		layer.setFill(new Boolean(true));
		layer.setPaint(backgroundPaint);
		layer.setIgnorClip(true);
		layer.setComposite(AlphaComposite.SrcOver);
		addGWLayer(layer,asyncUIUpdate);
		dataRGBSave = null;
		extRGBSave = null;
	}
	
	/**
	  Sets the clip region of this GraphicsWindow to the boundaries of the extended window rectangle.
	*/
	public void setCliptoGraphicsWindow() {
		// The +1.0 keeps the right and bottom pixel rows inside the clip; extended edges at 10 and
		// 20 give a width of 11, covering pixels 10 through 20.
		clip = new Rectangle2D.Double(dxExtLeft,dyExtTop,(dxExtRight+1.0-
									                                     dxExtLeft),(dyExtBottom+1.0-dyExtTop));

	}

	/**
	  Sets the clip region of this GraphicsWindow to the boundaries of the data area rectangle.
	*/
	public void setCliptoDataArea() {
		clip = new Rectangle2D.Double(dxLeft,dyTop,(dxRight+1.0-dxLeft),(dyBottom+1.0-dyTop));
	}

	/**
	  Sets the clip shape in draw coordinates for this GraphicsWindow.  If null, no clip
	  is applied when drawing.
	  @param shape Shape.
	*/
	public void setClipDrawingCoord(Shape shape) { clip = shape; }
	
	/**
	  Sets the clip shape in draw coordinates for this GraphicsWindow for the shape located
	  with its bounds center at the position (plotX,plotY).
	  @param shape The shape.
	  @param plotX X plot coordinate of center of shape.
	  @param plotY Y plot coordinate of center of shape.
	*/
	public void setClipDrawingCoord(Shape shape, final double plotX, final double plotY) {
		if (shape == null) {
			clip = shape;
			return;
		}
		// The shape is moved so its bounding-box center lands on the plot point, without scaling.
		// Bounds centered at (5,5) and a target at drawing (100,40) give a shift of (95,35).
		final double drawingX = getDrawingX(plotX); 
		final double drawingY = getDrawingY(plotY);
		final Rectangle2D r = shape.getBounds2D();
		final double xShapeCenter = r.getCenterX(); 
		final double yShapeCenter = r.getCenterY(); 
		clip = AffineTransform.getTranslateInstance(drawingX - xShapeCenter, drawingY - yShapeCenter)
	            .createTransformedShape(shape);	    
	}
	
	/**
	  Sets the clip shape in plot coordinates for this GraphicsWindow. The shape is transformed
	  to drawing coordinates before the clip is set. If null, no clip is applied when drawing.
	  @param shape Shape.
	*/
	public void setClipPlotCoord(Shape shape) {
		if (shape == null) {
			clip = shape;
			return;
		}
		// Unlike setClipDrawingCoord, the whole shape is scaled by the plot transform, so its size
		// follows the plot scale.
		clip = plotToDraw.createTransformedShape(shape);		
	}
	
	/**
	  Saves a copy of the pixels in the data area of this GraphicsWindow.
	*/
	public void saveRGBDataArea() {
		if (owner == null) return;
		// Edges are truncated to whole pixels, and the width counts both edge columns: dxLeft 10.6
		// and dxRight 50.2 give x 10 and w 40. Width and height are cut back at the owner's right
		// and bottom borders.
		final int x = (int)dxLeft, y = (int)dyTop;
		int w = (int)(dxRight - dxLeft + 1.0);
		int h = (int)(dyBottom - dyTop + 1.0);
		if ((x + w) > owner.getWidth()) w = owner.getWidth() - x;
		if ((y + h) > owner.getHeight()) h = owner.getHeight() - y;
		// The row stride is w, so restore must compute the same w and h. Changing the drawing
		// coordinates between save and restore breaks that match.
		dataRGBSave = owner.getRGB(x, y, w, h, dataRGBSave, 0, w);
	}

    /**
      Restores a copy of the pixels to the data area of this GraphicsWindow and notifies the
      owner of this GraphicsWindow.
      @param asyncUIUpdate If true immediately update GUI associated with owner of this 
        GraphicsWindow.
    */
	public void restoreRGBDataArea(boolean asyncUIUpdate) {
		if (owner == null) return;
		// Does nothing if no copy was saved or if an erase discarded it.
		if (dataRGBSave == null) return;
		final int x = (int)dxLeft, y = (int)dyTop;
		int w = (int)(dxRight - dxLeft + 1.0);
		int h = (int)(dyBottom - dyTop + 1.0);
		if ((x + w) > owner.getWidth()) w = owner.getWidth() - x;
		if ((y + h) > owner.getHeight()) h = owner.getHeight() - y;
		owner.setRGB(x, y, w, h, dataRGBSave, 0, w);
		// The owner is notified only after the pixels have been written back.
		owner.graphicsWindowChanged(this, asyncUIUpdate);
	}
	
	/**
	  Saves a copy of the pixels in the extended GraphicsWindow.
	*/
	public void saveRGBExtArea() {
		if (owner == null) return;
		// Uses the same pixel arithmetic as the data area, applied to the extended edges.
		final int x = (int)dxExtLeft, y = (int)dyExtTop;
		int w = (int)(dxExtRight - dxExtLeft + 1.0);
		int h = (int)(dyExtBottom - dyExtTop + 1.0);
		if ((x + w) > owner.getWidth()) w = owner.getWidth() - x;
		if ((y + h) > owner.getHeight()) h = owner.getHeight() - y;
		extRGBSave = owner.getRGB(x, y, w, h, extRGBSave, 0, w);
	}

    /**
      Restores a copy of the pixels to the extended GraphicsWindow and notifies the owner
      of this GraphicsWindow.
      @param asyncUIUpdate If true immediately update GUI associated with owner of this 
        GraphicsWindow.
    */
	public void restoreRGBExtArea(boolean asyncUIUpdate) {
		if (owner == null) return;
		if (extRGBSave == null) return;
		final int x = (int)dxExtLeft, y = (int)dyExtTop;
		int w = (int)(dxExtRight - dxExtLeft + 1.0);
		int h = (int)(dyExtBottom - dyExtTop + 1.0);
		if ((x + w) > owner.getWidth()) w = owner.getWidth() - x;
		if ((y + h) > owner.getHeight()) h = owner.getHeight() - y;
		owner.setRGB(x, y, w, h, extRGBSave, 0, w);
		owner.graphicsWindowChanged(this, asyncUIUpdate);
	}
    
}
