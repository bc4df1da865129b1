package gov.velvetro.controls.tools.graphicswindows;

/**
 * <p>Class which contains the <i>GraphicsWindow</i> and <i>Drawing Coordinates</i> of
 * a point in the <i>GraphicsWindow</i>.</p>
 */
public class GWLocationData {
	
	/**
	 * May be null. The plot getters then return 0.0, and getGWID returns an empty string.
	 */
	private GraphicsWindow graphicsWindow = null;
	
	/**
	 * These are captured when the object is made and never updated, so they go stale if the window
	 * is resized.
	 */
	private double drawingX = 0.0D;
	private double drawingY = 0.0D;
	
	/**
	 * <P>Construct the object so information about the <i>GraphicsWindow</i> and the
	 * Drawing Coordinates of that point in the <i>GraphicsWindow</i> is remembered.</P>
	 * 
	 * @param graphicsWindow <i>GraphicsWindow</i> owning the current location being
	 * manipulated by the user.
	 * @param drawingX X coordinate of the point using <i>Drawing Coordinates</i> at 
	 * the time it was created.
	 * @param drawingY Y coordinate of the point using <i>Drawing Coordinates</i> at 
	 * the time it was created.
	 */
	public GWLocationData(GraphicsWindow graphicsWindow, double drawingX, double drawingY) {
		this.graphicsWindow = graphicsWindow;
		this.drawingX = drawingX;
		this.drawingY = drawingY;
	}
	
	/**
	 * <p>Get a reference to the current <i>GraphicsWindow</i>. It may be null.</p>
	 * 
	 * @return current <i>GraphicsWindow</i> object or null if it is not set.
	 */
	public GraphicsWindow getGraphicsWindow() {
		return graphicsWindow;
	}
	
	/**
	 * <p>Get a <i>String</i> representing the <i>GraphicsWindow ID</i> or an 
	 * empty <i>String</i> (not <b>null</b>) if the <b>graphicsWindow</b> is null.</p>
	 * 
	 * @return String representing the <i>GraphicsWindow ID</i> if available.
	 */
	public String getGWID() {
		// An empty string rather than null, so the result can be compared or printed without a
		// check.
		if (graphicsWindow == null)
			return "";
		return graphicsWindow.getID();
	}
	
	/**
	 * Get the X coordinate in drawing units of the location in the current graphics 
	 * window. If the window is subsequently resized, this value will not be correct.
	 * 
	 * @return X coordinate of the location in drawing unit coordinates.
	 */
	public double getDrawingX() {
		return drawingX;
	}
	
	/**
	 * Get the Y coordinate in drawing units of the location in the current graphics 
	 * window. If the window is subsequently resized, this value will not be correct.
	 * 
	 * @return Y coordinate of the location in drawing unit coordinates.
	 */
	public double getDrawingY() {
		return drawingY;
	}
	
	/**
	 * Get the X coordinate in plot units of the location in the current graphics 
	 * window, computed from the stored drawing coordinate.
	 * 
	 * @return X coordinate of the location in plot units coordinates.
	 */
	public double getPlotX() {
		// 0.0 is also a valid plot value, so check getGraphicsWindow() to tell the two cases
		// apart.
		if (graphicsWindow == null)
			return 0.0D;
		// Converted with the window's current mapping on each call, so the result can differ from
		// the plot value at creation time if the window's scaling has changed.
		return graphicsWindow.getPlotX(drawingX);
	}	

	/**
	 * Get the Y coordinate in plot units of the location in the current graphics 
	 * window, computed from the stored drawing coordinate.
	 * 
	 * @return Y coordinate of the location in plot coordinates.
	 */
	public double getPlotY() {
		if (graphicsWindow == null)
			return 0.0D;
		return graphicsWindow.getPlotY(drawingY);
	}	

}
