package gov.velvetro.controls.applications.tel2bpm.graphs.properties;

import java.awt.Color;

/**
 * Class GraphPointProperties includes properties 
 * of points displayed on graph: size of points, 
 * color of border and interior of points, color of error bars. 
 *
 */
public class GraphPointProperties {
	/** Size of points symbol on the graph */
	private int pointSize;
	/** Color of points symbol border on the graph */
	private Color pointBorderColor;
	/** Color of points symbol interior on the graph */
	private Color pointFillColor;
	/** Color of errors bars on the graph */
	private Color sigmaColor;

    /**
     * Default constructor of GraphPointProperties
     */
    public GraphPointProperties() { 
    	// Defaults are a point size of 1 with red border, fill and error bars.
    	pointSize = 1;
    	pointBorderColor = Color.red;
    	pointFillColor   = Color.red;
    	sigmaColor 		 = Color.red;
	}
    /**
     * Constructor of GraphPointProperties (creates GraphPointProperties object 
     * from attributes listed). 
     * 
     * @param _pointSize size of displayed point
     * @param _pointBorderColor color of point border
     * @param _pointFillColor color of point inside
     * @param _sigmaColor color of error bars
     */
    public GraphPointProperties(int 	_pointSize,
    		Color 	_pointBorderColor,
    		Color 	_pointFillColor,
    		Color 	_sigmaColor
    		) {
    	pointSize        = _pointSize;
    	// Each color is stored as a private opaque copy, so any alpha is lost and a null color
    	// throws NullPointerException.
    	pointBorderColor = new Color(_pointBorderColor.getRGB());
    	pointFillColor   = new Color(_pointFillColor.getRGB());
    	sigmaColor		 = new Color(_sigmaColor.getRGB());
	}

    /**
     * Copy constructor of GraphPointProperties should be used for creating
     * data point's property objects form other already existing objects 
     * 
     * @param oldProps an existing data point property object. Properties of this 
     * 			object would have the same attributes as input object
     */
    public GraphPointProperties(GraphPointProperties oldProps) { 
    	// Deep copy: the colors are new instances, so the copy and oldProps never share state.
    	pointSize 	     = oldProps.getPointSize();
    	pointBorderColor = new Color(oldProps.getPointBorderColor().getRGB());
    	pointFillColor   = new Color(oldProps.getPointFillColor().getRGB());
    	sigmaColor	 	 = new Color(oldProps.getSigmaColor().getRGB());
 	}

    
    /**
     * Get size of displayed point
     * @return size of point
     */
    public int getPointSize() {
    	return pointSize;
    }
   
    /**
     * Set size of displayed point
     * @param pointSize size of point symbol on graph
     */
    public void setPointSize(int pointSize) {
    	// No range check; zero or negative sizes are stored as given.
    	this.pointSize = pointSize;
    }
  
    /**
     * Get color of point border
     * @return color of point border
     */
    public Color getPointBorderColor() {
    	// Returns the stored instance; Color is immutable, so callers cannot change it through
    	// this reference.
    	return pointBorderColor;
    }

    /**
     * Set color of point border
     * @param pointBorderColor color of point border
     */
    public void setPointBorderColor(Color pointBorderColor) {
    	// Copied like in the constructor, so the stored color is always opaque.
    	this.pointBorderColor = new Color(pointBorderColor.getRGB());
    }

    /**
     * Get color of point interior
     * @return color of point interior
     */
    public Color getPointFillColor() {
    	return pointFillColor;
    }

    /**
     * Set color of point interior
     * @param pointFillColor color of point interior
     */
    public void setPointFillColor(Color pointFillColor) {
    	this.pointFillColor = new Color(pointFillColor.getRGB());
    }

    /**
     * Get color of sigma (error bars)
     * @return color of sigma (error bars)
     */
    public Color getSigmaColor() {
    	return sigmaColor;
    }

    /**
     * Set color of sigma (error bars)
     * @param sigmaColor color of sigma (error bars)
     */
    public void setSigmaColor(Color sigmaColor) {
    	this.sigmaColor = new Color(sigmaColor.getRGB());
    }
}
