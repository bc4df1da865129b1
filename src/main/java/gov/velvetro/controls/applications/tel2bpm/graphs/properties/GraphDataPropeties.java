package gov.velvetro.controls.applications.tel2bpm.graphs.properties;

import java.awt.Color;

/**
 * Class GraphDataPropeties includes properties of data displayed on graph: 
 * is data joined, color and width of lines joining points, properties of points
 *
 */
public class GraphDataPropeties { 
	/** flag whether points of graph should be joined */
	private boolean joined = true;
	/** line color */
	private Color lineColor = Color.red;
	/** line width */
	private float lineWidth;

	/** Properties such as color, size, etc. of points of graph */
	GraphPointProperties pointsProperties = new GraphPointProperties();
	
	
    /**
     * Default constructor of GraphDataPropeties
     */
    public GraphDataPropeties() { }
	
    /**
     * GraphDataPropeties constructor
     * 
     * @param _joined data points are joined
     * @param _lineColor line color
     * @param _pointSize size of displayed points
     * @param _pointBorderColor color of points border
     * @param _pointFillColor color of inner region of point
     * @param _sigmaColor color of vertical and horizontal lines showing error bars
     */
    public GraphDataPropeties(boolean 	_joined, 
			      Color 	_lineColor, 
			      int 	_pointSize, 
			      Color 	_pointBorderColor, 
			      Color 	_pointFillColor, 
			      Color 	_sigmaColor) {
    	// This constructor leaves lineWidth at its default of 0.
    	joined    	= _joined;
    	// Stores a private opaque copy, so the caller's Color is not shared; any alpha of the
    	// argument is lost, and a null color throws NullPointerException.
    	lineColor 	= new Color(_lineColor.getRGB());
    	pointsProperties = new GraphPointProperties(_pointSize, 
						    _pointBorderColor, 
						    _pointFillColor, 
						    _sigmaColor);
	}
    
    /**
     * GraphDataPropeties constructor
     * 
     * @param _joined data points are joined
     * @param color line and points color
     * @param _pointSize size of displayed points
     * @param _lineWidth line width
     */
    public GraphDataPropeties(boolean _joined, Color color, double _lineWidth, int _pointSize) {
    	joined = _joined;
    	// Narrowed to float for storage; getLineWidth widens it back to double.
    	lineWidth = (float)_lineWidth;
    	lineColor = new Color(color.getRGB());
    	
    	// The one color is used for the point border, point fill and error bars alike.
    	pointsProperties = new GraphPointProperties(_pointSize, color, color, color);
	}

    /**
     * Copy constructor of GraphDataPropeties should be used for creating
     * data property objects form other already existing objects 
     * 
     * @param oldProps an existing data property object whose properties
     * 			are copied into the new object
     */
    public GraphDataPropeties (GraphDataPropeties oldProps) {
    	// Deep copy: the new object shares no Color or GraphPointProperties with oldProps, so
    	// later changes to either do not affect the other.
    	joined    	 = oldProps.isJoined();
    	lineColor 	 = new Color(oldProps.getLineColor().getRGB());
    	// Read from the field directly to keep the float value without going through the double
    	// getter.
    	lineWidth 	 = oldProps.lineWidth;
    	pointsProperties = new GraphPointProperties(oldProps.getPointsProperties());
	}

    /**
     * Get boolean of whether data points joined:
     * <ul>
     * <li> true - data point joined
     * <li> false - data point disconnected
     * </ul>
     * @return whether data points joined
     */
    public boolean isJoined() {
    	return joined;
    }

    /**
     * Set boolean of whether data points joined:
     * @param joined true <=> data point joined
     */
    public void setJoined(boolean joined) {
    	this.joined = joined;
    }

    /**
     * Get color of lines joining points of graph
     * @return color of lines joining points
     */
    public Color getLineColor() {
    	return lineColor;
    }

    /**
     * Set color of lines joining points of graph
     * @param lineColor color of lines joining points of graph
     */
    public void setLineColor(Color lineColor) {
    	this.lineColor = new Color(lineColor.getRGB());
    }
    
    /**
     * Get line width
     * @return line width
     */
    public double getLineWidth() {
    	return lineWidth;
    }
   
	/**
	 * Get properties of points of graph
	 * @return GraphPointProperties object containing points of graph properties
	 */
	public GraphPointProperties getPointsProperties() {
		// Returns the live object, not a copy, so changes made through it change this graph's
		// points.
		return pointsProperties;
	}

	/**
	 * Set point property
	 * @param pointsProperties properties of all points of graph
	 */
	public void setPointsProperties(GraphPointProperties pointsProperties) {
		// Stores a copy, so later changes to the argument do not reach this object; null throws
		// NullPointerException.
		this.pointsProperties = new GraphPointProperties(pointsProperties);
	}
}
