package gov.velvetro.controls.tools.plot;

import gov.velvetro.controls.tools.plot.icon.PlotIcon;
import gov.velvetro.controls.tools.plot.icon.PlotIconChooser;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/********************************************************************************
 * Trace is the abstract base class for the different kinds of trace. It declares
 * the methods used to draw lines and holds the configurable trace properties.
 ********************************************************************************/
public abstract class Trace implements
	DataListener,
	PlotListener,
	LabelColorConstants {
	
	
	/** Cloning is not supported **/
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so a copy would share the change and veto support, the incoming
		// queue and the point buffers. Cloning is therefore refused outright.
		throw new CloneNotSupportedException("Class Trace cannot be cloned");
	}
	
	/** Converts an image location back into data coordinates **/
	protected Point2D getScaledLocation( double lx, double ly ) {
		// Reads the field once so that a concurrent rescale replacing scalingInfo cannot mix two
		// transforms within this call.
		final ScalingInfo sinfo = scalingInfo;
		if( sinfo == null ) {
			// Thrown when no image has been shown yet, because there is no transform to invert.
			throw new IllegalComponentStateException("Image not yet displayed");
		}
		try {
			double[] fp = new double[]{ lx, ly };
			// Inverts in place. A zero scale, for example an inner width of 0 when the image is
			// exactly 2 * overflowWidth + 1 wide, makes the transform singular.
			sinfo.transform.inverseTransform( fp, 0, fp, 0, 1);
			return new Point2D.Double( fp[0], fp[1] );
		} catch( NoninvertibleTransformException ex ) {
			// A singular transform yields (NaN, NaN) rather than an exception, so callers must
			// check for NaN.
			return new Point2D.Double( Double.NaN, Double.NaN );
		}
	}
				
	/**********************************************************************************
	 * Setters and Getters, Property change support. Trace's class field. 
	 **********************************************************************************/

	/** Currently values can be Foreground, Background or None. None is the default. **/
	public void setYLabelColor( LabelColor color ) {
		LabelColor oldValue = yLabelColor;
		yLabelColor = color;
		changeSupport.firePropertyChange( YLabelColorProperty, oldValue, color );
	}
	
	/** Currently values can be Foreground, Background or None. None is the default.**/
	public void setXLabelColor( LabelColor color ) {
		LabelColor oldValue = xLabelColor;
		xLabelColor = color;
		changeSupport.firePropertyChange( XLabelColorProperty, oldValue, color );
	}
	
	/** Currently values can be Foreground, Background or None. Foreground is the default.**/
	public void setNameLabelColor( LabelColor color ) {
		LabelColor oldValue = nameLabelColor;
		nameLabelColor = color;
		changeSupport.firePropertyChange( NameLabelColorProperty, oldValue, color );
	}
	
	/** Currently values can be Foreground, Background or None. None is the default.**/
	public void setUnitsLabelColor( LabelColor color ) {
		LabelColor oldValue = unitsLabelColor;
		unitsLabelColor = color;
		changeSupport.firePropertyChange( UnitsLabelColorProperty, oldValue, color );
	}
	
	/** Set the short name of the trace **/
	public void setShortName( String name ) {
		String oldValue = shortName;
		shortName = name;
		changeSupport.firePropertyChange( ShortNameProperty, oldValue, name );
	}
	
	/** Allows the lowest value of the horizontal axis to be configured.**/
	public void setMinX( double minimum ) throws PropertyVetoException {
		/* Check for consistency */
		if( minimum >= maxX ) {
			throw new IllegalArgumentException("Inconsistent Horizontal limits");
		}
		/* Check for no change */
		if( this.minX == minimum ) {
			return;
		}
		/* Save old value and let potential vetoer look at it */
		double oldValue = minX;
		vetoSupport.fireVetoableChange( MinXProperty, new Double( oldValue ), new Double( minimum ) );
		
		
		/* Acceptable ... cache value update plot */
		minX = minimum; rescale();
		changeSupport.firePropertyChange( MinXProperty, new Double( oldValue ), new Double( minimum ) );
	}
	
	/** Allows the highest value of the right side horizontal axis to be configured. **/
	public void setMaxX( double maximum ) throws PropertyVetoException {
		/* Check for consistency */
		if( maximum <= minX ) {
			throw new IllegalArgumentException("Inconsistent Horizontal limits");
		}
		/* Check for no change */
		if( this.maxX == maximum ) {
			return;
		}
		/* Save old value and let potential vetoer look at it */
		double oldValue = maxX;
		// A veto thrown here propagates before maxX changes.
		vetoSupport.fireVetoableChange( MaxXProperty, new Double( oldValue ), new Double( maximum ) );
		/* Acceptable ... cache value and note x-axis forcing */
		maxX = maximum; rescale();
		changeSupport.firePropertyChange( MaxXProperty, new Double( oldValue ), new Double( maximum ) );
	}
	
	/** Sets min and max in one step. **/
	public void setXExtrema( double minimum, double maximum ) throws PropertyVetoException {
		if( minimum >= maximum ) {
			throw new IllegalArgumentException("Inconsistent Horizontal limits");
		}
		
		// The order matters because each setter checks against the other current limit. Moving up
		// from [0, 1] to [5, 10] must set max 10 first, because setMinX(5) would fail while max is
		// still 1. Moving down from [0, 10] to [-5, -1] must set min first, because setMaxX(-1)
		// would fail while min is still 0.
		if( maximum >= maxX ) {
			// The two calls are not atomic. If the second is vetoed or rejected, the first limit
			// has already been applied and announced.
			setMaxX( maximum );
			setMinX( minimum );
		} else {
			setMinX( minimum );
			setMaxX( maximum );
		}
	}

	/**	Sets the lowest value of the Vertical axis to be configured. **/
	public void setMinY( double minimum ) throws PropertyVetoException {
		/* Check for consistency */
		if( minimum == maxY ) {
			throw new IllegalArgumentException("Inconsistent Vertical limits");
		}
		/* Check for no change */
		if( this.minY == minimum ) {
			return;
		}
		/* Save old only and let potential vetoer look at it */
		double oldValue = minY;
		vetoSupport.fireVetoableChange( MinYProperty, new Double( oldValue ), new Double( minimum ) );
		
		/* Acceptable cache value and note y axis forcing */
		minY = minimum; rescale();
		changeSupport.firePropertyChange( MinYProperty, new Double( oldValue ), new Double( minimum ) );
	}
	
	/** Sets the highest value of the left side Vertical axis to be configured. **/
	public void setMaxY( double maximum ) throws PropertyVetoException {
		/* Check for consistency */
		if( maximum == minY ) {
			throw new IllegalArgumentException("Inconsistent Vertical limits");
		}
		/* Check for no change */
		if( this.maxY == maximum ) {
			return;
		}
		/* Save old only and let potential vetoer look at it */
		double oldValue = maxY;
		vetoSupport.fireVetoableChange( MaxYProperty, new Double( oldValue ), new Double( maximum ) );
		
		/* Acceptable cache value and note y axis forcing */
		maxY = maximum; rescale();
		changeSupport.firePropertyChange( MaxYProperty, new Double( oldValue ), new Double( maximum ) );
	}
		
	/** Sets min and max in one step. **/
	public void setYExtrema( double minimum, double maximum ) throws PropertyVetoException {
		
		// Only equal limits are refused on Y; minimum > maximum is accepted and gives an inverted
		// axis. X, by contrast, requires min < max.
		if( minimum == maximum ) {
			throw new IllegalArgumentException("Inconsistent Vertical limits");
		}
		
		// setMinY rejects a minimum equal to the current maximum. Here the maximum is first moved
		// to the midpoint: from [0, 10] to [10, 20], max becomes 5, then min becomes 10, then max
		// becomes 20. The intermediate value fires its own veto and change events.
		if( minimum == maxY ) {
			setMaxY( ( maxY + minY ) / 2 ); // Move the max away so the new min does not equal it
		}
		setMinY( minimum );
		setMaxY( maximum );
	}
	
	/** Sets the color of the trace**/
	public void setColor( Color c ) {
		// A null trace color is refused, because it is the fallback whenever markerColor is null.
		if( c == null ) {
			throw new IllegalArgumentException("Color cannot be null");
		}
		Color oldValue = color;
		color = c;
		// Keeps the plot icon's color in step with the trace color.
		if( plotIcon != null ) {
			plotIcon.setColor( color );
		}
		changeSupport.firePropertyChange( ColorProperty, oldValue, color );
	}

	/** Sets the type and style of the main plot icon and/ or corresponding style**/
	public void setPlotIcon( PlotIcon icon ) {
		PlotIcon oldValue = plotIcon;
		plotIcon = icon;
		// A newly set icon takes the current trace color. Null is accepted and simply clears the
		// icon.
		if( plotIcon != null ) {
			plotIcon.setColor( color );
		}
		changeSupport.firePropertyChange( PlotIconProperty, oldValue, plotIcon );
	}

	/**Specifies whether the main lines connect to the plotted points or not **/
	public void setConnect( boolean flag ) { 
		boolean oldValue = connect;
		connect = flag;
		changeSupport.firePropertyChange( ConnectProperty, oldValue, connect );
	}
	
	/**Sets the line width of the lines for the trace graph.**/
	public void setLineWidth( float width ) {
		// Zero is allowed; in Java 2D a zero-width BasicStroke draws the thinnest line the device
		// can show. The rebuilt stroke uses BasicStroke's default cap and join, not the
		// CAP_BUTT/JOIN_BEVEL of the initial stroke.
		if( width < 0.0 ) {
			throw new IllegalArgumentException("Bad line width");
		}
		float oldValue = lineWidth;
		lineWidth = width;
		stroke = new BasicStroke( lineWidth );
		changeSupport.firePropertyChange( LineWidthProperty, new Float( oldValue ), new Float( lineWidth ) );
	}
	
	/** Sets the tolerance when clustering is enabled**/
	public void setClusterTolerance( double tolerance ) {
		// Negative tolerances are refused; zero is accepted.
		if( tolerance < 0.0 ) {
			throw new IllegalArgumentException("Bad cluster tolerance");
		}
		double oldValue = clusterTolerance;
		clusterTolerance = tolerance;
		changeSupport.firePropertyChange( ClusterToleranceProperty, new Double( oldValue ), new Double( clusterTolerance ) );
	}
	
	/** Sets the maximum number of queued incoming values **/
	public void setMaxBufferSize( int size ) {
		// Must be at least 1. The unit is queued doubles, not points.
		if( size < 1 ) {
			throw new IllegalArgumentException("Bad max buffer size");
		}
		int oldValue = maxBufferSize;
		maxBufferSize = size;
		changeSupport.firePropertyChange( MaxBufferSizeProperty, oldValue, maxBufferSize );
	}

	/** Sets the style of marker icon to be used on top of the plotted points**/
	public void setMarkerIcon ( PlotIcon icon ) {
		PlotIcon oldValue = markerIcon;
		markerIcon = icon;
		if( markerIcon != null ) {
			// The marker icon uses markerColor, or the trace color when markerColor is null.
			markerIcon.setColor( markerColor == null ? color : markerColor );
		}
		changeSupport.firePropertyChange( MarkerIconProperty, oldValue, markerIcon );
	}
	
	/** Specifies whether to draw a vertical line through the latest point**/
	public void setMarkerLine ( boolean flag ) {
		boolean oldValue = markerLine;
		markerLine = flag;
		changeSupport.firePropertyChange( MarkerLineProperty, oldValue, markerLine );
	}
	
	/** Sets marker line width of the lines. **/
	public void setMarkerWidth ( float width ) {
		if( width < 0.0 ) {
			throw new IllegalArgumentException("Bad marker line width");
		}
		float oldValue = markerWidth;
		markerWidth = width;
		// Rebuilt with a miter join, whereas the initial markerStroke uses a bevel join.
		markerStroke = new BasicStroke( markerWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
		changeSupport.firePropertyChange( MarkerWidthProperty, new Float( oldValue ), new Float( markerWidth ) );
	}
		
	/**Sets color of the lines and marker icon**/
	public void setMarkerColor( Color c ) {
		Color oldValue = markerColor;
		// Null is allowed and means "use the trace color" for both the marker icon and the marker
		// line.
		markerColor = c;
		if( markerIcon != null ) {
			markerIcon.setColor( markerColor == null ? color : markerColor );
		}
		changeSupport.firePropertyChange( MarkerColorProperty, oldValue, markerColor );
	}
		
	/** Specifies whether to use Java 2D functionality for drawing lines where possible. **/
	public void setUseJava2D( boolean flag ) {
		boolean oldValue = useJava2D;
		useJava2D = flag;
		changeSupport.firePropertyChange( UseJava2DProperty, oldValue, useJava2D );
	}
		
	/** Specifies whether to cluster data points. **/
	public void setCluster( boolean cl ) {
		boolean oldValue = cluster;
		cluster = cl;
		changeSupport.firePropertyChange( ClusterProperty, oldValue, cluster );
	}
	
	/** Specifies whether to cut off display of line at lower horizontal limit **/
	public void setClipLeft( boolean flag ) {
		boolean oldValue = clipLeft;
		clipLeft = flag;
		changeSupport.firePropertyChange( ClipLeftProperty, oldValue, clipLeft );
	}

	/** Specifies whether to cut off display of line at upper horizontal limit **/
	public void setClipRight( boolean flag ) {
		boolean oldValue = clipRight;
		clipRight = flag;
		changeSupport.firePropertyChange( ClipRightProperty, oldValue, clipRight );
	}
	
	/** Specifies whether to cut off display of line at upper vertical limit **/
	public void setClipTop( boolean flag ) {
		boolean oldValue = clipTop;
		clipTop = flag;
		changeSupport.firePropertyChange( ClipTopProperty, oldValue, clipTop );
	}

	/** Specifies whether to cut off display of line at lower vertical limit **/
	public void setClipBottom( boolean flag ) {
		boolean oldValue = clipBottom;
		clipBottom = flag;
		changeSupport.firePropertyChange( ClipBottomProperty, oldValue, clipBottom );
	}

	/**	If this is false then the value for this property is locked. Initially true. **/
	public void setAllowSetYLabelColor( boolean flag ) {
		boolean oldValue = allowSetYLabelColor;
		allowSetYLabelColor = flag;
		changeSupport.firePropertyChange( AllowSetYLabelColorProperty, oldValue, allowSetYLabelColor );
	}

	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetXLabelColor( boolean flag ) {
		boolean oldValue = allowSetXLabelColor;
		allowSetXLabelColor = flag;
		changeSupport.firePropertyChange( AllowSetXLabelColorProperty, oldValue, allowSetXLabelColor );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetNameLabelColor( boolean flag ) {
		boolean oldValue = allowSetNameLabelColor;
		allowSetNameLabelColor = flag;
		changeSupport.firePropertyChange( AllowSetNameLabelColorProperty, oldValue, allowSetNameLabelColor );
	}

	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetUnitsLabelColor( boolean flag ) {
		boolean oldValue = allowSetUnitsLabelColor;
		allowSetUnitsLabelColor = flag;
		changeSupport.firePropertyChange( AllowSetUnitsLabelColorProperty, oldValue, allowSetUnitsLabelColor );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetShortName(boolean flag) {
		boolean oldValue = allowSetShortName;
		allowSetShortName = flag;
		changeSupport.firePropertyChange( AllowSetShortNameProperty, oldValue, allowSetShortName);
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMinX(boolean flag) {
		boolean oldValue = allowSetMinX;
		allowSetMinX = flag;
		changeSupport.firePropertyChange( AllowSetMinXProperty, oldValue, allowSetMinX );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMaxX(boolean flag) {
		boolean oldValue = allowSetMaxX;
		allowSetMaxX = flag;
		changeSupport.firePropertyChange( AllowSetMaxXProperty, oldValue, allowSetMaxX );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMinY(boolean flag) {
		boolean oldValue = allowSetMinY;
		allowSetMinY = flag;
		changeSupport.firePropertyChange( AllowSetMinYProperty, oldValue, allowSetMinY );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMaxY(boolean flag) {
		boolean oldValue = allowSetMaxY;
		allowSetMaxY = flag;
		changeSupport.firePropertyChange( AllowSetMaxYProperty, oldValue, allowSetMaxY );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetPlotIcon(boolean flag) {
		boolean oldValue = allowSetPlotIcon;
		allowSetPlotIcon = flag;
		changeSupport.firePropertyChange( AllowSetPlotIconProperty, oldValue, allowSetPlotIcon );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetColor(boolean flag) {
		boolean oldValue = allowSetColor;
		allowSetColor = flag;
		changeSupport.firePropertyChange( AllowSetColorProperty, oldValue, allowSetColor );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetConnect(boolean flag) {
		boolean oldValue = allowSetConnect;
		allowSetConnect = flag;
		changeSupport.firePropertyChange( AllowSetConnectProperty, oldValue, allowSetConnect );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetLineWidth(boolean flag) {
		boolean oldValue = allowSetLineWidth;
		allowSetLineWidth = flag;
		changeSupport.firePropertyChange( AllowSetLineWidthProperty, oldValue, allowSetLineWidth );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetClusterTolerance(boolean flag) {
		boolean oldValue = allowSetClusterTolerance;
		allowSetClusterTolerance = flag;
		changeSupport.firePropertyChange( AllowSetClusterToleranceProperty, oldValue, allowSetClusterTolerance );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMaxBufferSize(boolean flag) {
		boolean oldValue = allowSetMaxBufferSize;
		allowSetMaxBufferSize = flag;
		changeSupport.firePropertyChange( AllowSetMaxBufferSizeProperty, oldValue, allowSetMaxBufferSize );
	}
		
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMarkerIcon( boolean flag ) {
		boolean oldValue = allowSetMarkerIcon;
		allowSetMarkerIcon = flag;
		changeSupport.firePropertyChange( AllowSetMarkerIconProperty, oldValue, allowSetMarkerIcon );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMarkerColor(boolean flag) {
		boolean oldValue = allowSetMarkerColor;
		allowSetMarkerColor = flag;
		changeSupport.firePropertyChange( AllowSetMarkerColorProperty, oldValue, allowSetMarkerColor );
	}
		
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMarkerLine(boolean flag) {
		boolean oldValue = allowSetMarkerLine;
		allowSetMarkerLine = flag;
		changeSupport.firePropertyChange( AllowSetMarkerLineProperty, oldValue, allowSetMarkerLine );
	}
		
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetMarkerWidth(boolean flag) {
		boolean oldValue = allowSetMarkerWidth;
		allowSetMarkerWidth = flag;
		changeSupport.firePropertyChange( AllowSetMarkerWidthProperty, oldValue, allowSetMarkerWidth );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetUseJava2D(boolean flag) {
		boolean oldValue = allowSetUseJava2D;
		allowSetUseJava2D = flag;
		changeSupport.firePropertyChange( AllowSetUseJava2DProperty, oldValue, allowSetUseJava2D );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetCluster( boolean flag ) {
		boolean oldValue = allowSetCluster;
		allowSetCluster = flag;
		changeSupport.firePropertyChange( AllowSetClusterProperty, oldValue, allowSetCluster );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetClipLeft( boolean flag ) {
		boolean oldValue = allowSetClipLeft;
		allowSetClipLeft = flag;
		changeSupport.firePropertyChange( AllowSetClipLeftProperty, oldValue, allowSetClipLeft );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetClipRight( boolean flag ) {
		boolean oldValue = allowSetClipRight;
		allowSetClipRight = flag;
		changeSupport.firePropertyChange( AllowSetClipRightProperty, oldValue, allowSetClipRight );
	}
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetClipTop( boolean flag ) {
		boolean oldValue = allowSetClipTop;
		allowSetClipTop = flag;
		changeSupport.firePropertyChange( AllowSetClipTopProperty, oldValue, allowSetClipTop );
	}		
	
	/** If this is false then the value for this property is locked. Initially true.**/
	public void setAllowSetClipBottom(boolean flag) {
		boolean oldValue = allowSetClipBottom;
		allowSetClipBottom = flag;
		changeSupport.firePropertyChange( AllowSetClipBottomProperty, oldValue, allowSetClipBottom );
	}
							
				
	/***********************************************************************************
	 * Returns the current LabelColor property of the Y label for this trace
	**/
	public LabelColor getYLabelColor() {
		return yLabelColor;
	}
	
	/**
	 * Returns the current LabelColor property of the X label for this trace.
	**/
	public LabelColor getXLabelColor() {
		return xLabelColor;
	}
	
	/**
	 * Returns the current LabelColor property of the name label for this trace.
	**/
	public LabelColor getNameLabelColor() {
		return nameLabelColor;
	}
	
	/**
	 * Returns the current LabelColor property of the unit label for this trace.
	**/
	public LabelColor getUnitsLabelColor() {
		return unitsLabelColor;
	}
	
	/**
	 * Returns the short name for this trace
	**/
	public String getShortName() {
		return shortName;
	}

	/**
	 * Returns the current value of lowest value of the horizontal axis for this trace
	**/
	public double getMinX() {
		return minX;
	}

	/**
	 * Returns the current value of highest value of the horizontal axis for this trace
	**/
	public double getMaxX() {
		return maxX;
	}
	
	/**
	 * Returns the current value of lowest value of the vertical axis for this trace
	**/
	public double getMinY() {
		return minY;
	}
	
	/**
	 * Returns the current value of highest value of the vertical axis for this trace
	**/
	public double getMaxY() {
		return maxY;
	}

	/**
	 * Returns the current color for this trace
	**/
	public Color getColor() {
		return color;
	}

	/**
	 * Returns the current Plot Icon for this trace
	**/
	public PlotIcon getPlotIcon() {
		return plotIcon;
	}

	/**
	 * Returns the current connect value for this trace
	**/
	public boolean getConnect() {
		return connect;
	}
	
	/**
	 * Returns the current connect value for this trace
	**/
	public boolean isConnect() {
		return getConnect();
	}
	
	/**
	 * Returns the current value of the line width for this trace
	**/
	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * Returns the current cluster tolerance for this trace
	**/
	public double getClusterTolerance() {
		return clusterTolerance;
	}
	
	/**
	 * Returns the current maximum buffer size for this trace
	**/
	public int getMaxBufferSize() {
		return maxBufferSize;
	}
	
	/**
	 * Returns the current marker icon for this trace
	**/
	public PlotIcon getMarkerIcon() {
		return markerIcon;
	}

	/**
	 * Returns the current marker line for this trace
	**/
	public boolean getMarkerLine() {
		return markerLine;
	}

	/**
	 * Returns the current marker line for this trace
	**/
	public boolean isMarkerLine() {
		return getMarkerLine();
	}
	
	/**
	 * Returns the current value of the marker line width for this trace
	**/
	public float getMarkerWidth() {
		return markerWidth;
	}
	
	/**
	 * Returns the current marker color for this trace
	**/
	public Color getMarkerColor() {
		return markerColor;
	}
	
	/**
	 * Returns whether this trace uses java 2D function
	**/
	public boolean getUseJava2D() {
		return useJava2D;
	}
	
	/**
	 * Returns the current state of whether this trace uses java 2D functions
	**/
	public boolean isUseJava2D() {
		return getUseJava2D();
	}
	
	/**
	 * Returns the current cluster boolean for this trace
	**/
	public boolean getCluster() {
		return cluster;
	}
	
	/**
	 * Returns the current cluster boolean for this trace
	**/
	public boolean isCluster() {
		return getCluster();
	}
	
	/**
	 * Returns the current clip left state for this trace
	**/
	public boolean getClipLeft() {
		return clipLeft;
	}
	
	/**
	 * Returns the current clip left state for this trace
	**/
	public boolean isClipLeft() {
		return getClipLeft();
	}
	
	/**
	 * Returns the current clip right state for this trace
	**/
	public boolean getClipRight() {
		return clipRight;
	}
	
	/**
	 * Returns the current clip right state for this trace
	**/
	public boolean isClipRight() {
		return getClipRight();
	}

	/**
	 * Returns the current clip top state for this trace
	**/
	public boolean getClipTop() {
		return clipTop;
	}
	
	/**
	 * Returns the current clip top state for this trace
	**/
	public boolean isClipTop() {
		return getClipTop();
	}
	
	/**
	 * Returns the current clip bottom state for this trace
	**/
	public boolean getClipBottom() {
		return clipBottom;
	}
	
	/**
	 * Returns the current clip bottom state for this trace
	**/
	public boolean isClipBottom() {
		return getClipBottom();
	}
	
	/**
	 * Returns the current boolean allowed y label color for this trace
	**/
	public boolean getAllowSetYLabelColor() {
		return allowSetYLabelColor;
	}
	
	/**
	 * Returns the current boolean allowed y label color for this trace
	**/
	public boolean isAllowSetYLabelColor() {
		return getAllowSetYLabelColor();
	}

	/**
	 * Returns the current boolean allowed x label color for this trace
	**/
	public boolean getAllowSetXLabelColor() {
		return allowSetXLabelColor;
	}
	
	/**
	 * Returns the current boolean allowed x label color for this trace
	**/
	public boolean isAllowSetXLabelColor() {
		return getAllowSetXLabelColor();
	}

	/**
	 * Returns the current boolean allowed name label color for this trace
	**/
	public boolean getAllowSetNameLabelColor() {
		return allowSetNameLabelColor;
	}
	
	/**
	 * Returns the current boolean allowed name label color for this trace
	**/
	public boolean isAllowSetNameLabelColor() {
		return getAllowSetNameLabelColor();
	}
	
	/**
	 * Returns the current boolean allowed units label color for this trace
	**/
	public boolean getAllowSetUnitsLabelColor() {
		return allowSetUnitsLabelColor;
	}
	
	/**
	 * Returns the current boolean allowed units label color for this trace
	**/
	public boolean isAllowSetUnitsLabelColor() {
		return getAllowSetUnitsLabelColor();
	}

	/**
	 * Returns the current boolean allowed short name for this trace
	**/
	public boolean getAllowSetShortName() {
		return allowSetShortName;
	}
	
	/**
	 * Returns the current boolean allowed short name for this trace
	**/
	public boolean isAllowSetShortName() {
		return getAllowSetShortName();
	}

	/**
	 * Returns the current boolean allowed minimum X value for this trace
	**/
	public boolean getAllowSetMinX() {
		return allowSetMinX;
	}
	
	/**
	 * Returns the current boolean allowed minimum X value for this trace
	**/
	public boolean isAllowSetMinX() {
		return getAllowSetMinX();
	}

	/**
	 * Returns the current boolean allowed maximum X value for this trace
	**/
	public boolean getAllowSetMaxX() {
		return allowSetMaxX;
	}
	
	/**
	 * Returns the current boolean allowed maximum X value for this trace
	**/
	public boolean isAllowSetMaxX() {
		return getAllowSetMaxX();
	}
	
	/**
	 * Returns the current boolean allowed minimum Y value for this trace
	**/
	public boolean getAllowSetMinY() {
		return allowSetMinY;
	}
	
	/**
	 * Returns the current boolean allowed minimum Y value for this trace
	**/
	public boolean isAllowSetMinY() {
		return getAllowSetMinY();
	}
	
	/**
	 * Returns the current boolean allowed maximum Y value for this trace
	**/
	public boolean getAllowSetMaxY() {
		return allowSetMaxY;
	}
	
	/**
	 * Returns the current boolean allowed maximum Y value for this trace
	**/
	public boolean isAllowSetMaxY() {
		return getAllowSetMaxY();
	}

	/**
	 * Returns the current boolean allowed plot icon for this trace
	**/
	public boolean getAllowSetPlotIcon() {
		return allowSetPlotIcon;
	}
	
	/**
	 * Returns the current boolean allowed plot icon for this trace
	**/
	public boolean isAllowSetPlotIcon() {
		return getAllowSetPlotIcon();
	}

	/**
	 * Returns the current boolean allowed color for this trace
	**/
	public boolean getAllowSetColor() {
		return allowSetColor;
	}
	
	/**
	 * Returns the current boolean allowed color for this trace
	**/
	public boolean isAllowSetColor() {
		return getAllowSetColor();
	}

	/**
	 * Returns the current boolean allowed connect for this trace
	**/
	public boolean getAllowSetConnect() {
		return allowSetConnect;
	}
	
	/**
	 * Returns the current boolean allowed connect for this trace
	**/
	public boolean isAllowSetConnect() {
		return getAllowSetConnect();
	}

	/**
	 * Returns the current boolean allowed line width for this trace
	**/
	public boolean getAllowSetLineWidth() {
		return allowSetLineWidth;
	}
	
	/**
	 * Returns the current boolean allowed line width for this trace
	**/
	public boolean isAllowSetLineWidth() {
		return getAllowSetLineWidth();
	}

	/**
	 * Returns the current boolean allowed cluster tolerance for this trace
	**/
	public boolean getAllowSetClusterTolerance() {
		return allowSetClusterTolerance;
	}
	
	/**
	 * Returns the current boolean allowed cluster tolerance for this trace
	**/
	public boolean isAllowSetClusterTolerance() {
		return getAllowSetClusterTolerance();
	}

	/**
	 * Returns the current boolean allowed max buffer size for this trace
	**/
	public boolean getAllowSetMaxBufferSize() {
		return allowSetMaxBufferSize;
	}
	
	/**
	 * Returns the current boolean allowed max buffer size for this trace
	**/
	public boolean isAllowSetMaxBufferSize() {
		return getAllowSetMaxBufferSize();
	}
	
	/**
	 * Returns the current boolean allowed marker icon for this trace
	**/
	public boolean getAllowSetMarkerIcon() {
		return allowSetMarkerIcon;
	}
	
	/**
	 * Returns the current boolean allowed marker icon for this trace
	**/
	public boolean isAllowSetMarkerIcon() {
		return getAllowSetMarkerIcon();
	}
	
	/**
	 * Returns the current boolean allowed marker color for this trace
	**/
	public boolean getAllowSetMarkerColor() {
		return allowSetMarkerColor;
	}
	
	/**
	 * Returns the current boolean allowed marker color for this trace
	**/
	public boolean isAllowSetMarkerColor() {
		return getAllowSetMarkerColor();
	}

	/**
	 * Returns the current boolean allowed marker line for this trace
	**/
	public boolean getAllowSetMarkerLine() {
		return allowSetMarkerLine;
	}
	
	/**
	 * Returns the current boolean allowed marker line for this trace
	**/
	public boolean isAllowSetMarkerLine() {
		return getAllowSetMarkerLine();
	}
	
	/**
	 * Returns the current boolean allowed marker line width for this trace
	**/
	public boolean getAllowSetMarkerWidth() {
		return allowSetMarkerWidth;
	}
	
	/**
	 * Returns the current boolean allowed marker line width for this trace
	**/
	public boolean isAllowSetMarkerWidth() {
		return getAllowSetMarkerWidth();
	}

	/**
	 * Returns the current boolean allowed use java 2D for this trace
	**/
	public boolean getAllowSetUseJava2D() {
		return allowSetUseJava2D;
	}
	
	/**
	 * Returns the current boolean allowed use java 2D for this trace
	**/
	public boolean isAllowSetUseJava2D() {
		return getAllowSetUseJava2D();
	}
	
	/**
	 * Returns the current boolean allowed cluster for this trace
	**/
	public boolean getAllowSetCluster() {
		return allowSetCluster;
	}
	
	/**
	 * Returns the current boolean allowed cluster for this trace
	**/
	public boolean isAllowSetCluster() {
		return getAllowSetCluster();
	}

	/**
	 * Returns the current boolean allowed clip left for this trace
	**/
	public boolean getAllowSetClipLeft() {
		return allowSetClipLeft;
	}
	
	/**
	 * Returns the current boolean allowed clip left for this trace
	**/
	public boolean isAllowSetClipLeft() {
		return getAllowSetClipLeft();
	}
	
	/**
	 * Returns the current boolean allowed clip right for this trace
	**/
	public boolean getAllowSetClipRight() {
		return allowSetClipRight;
	}
	
	/**
	 * Returns the current boolean allowed clip right for this trace
	**/
	public boolean isAllowSetClipRight() {
		return getAllowSetClipRight();
	}

	/**
	 * Returns the current boolean allowed clip top for this trace
	**/
	public boolean getAllowSetClipTop() {
		return allowSetClipTop;
	}
	
	/**
	 * Returns the current boolean allowed clip top for this trace
	**/
	public boolean isAllowSetClipTop() {
		return getAllowSetClipTop();
	}
	
	/**
	 * Returns the current boolean allowed clip bottom for this trace
	**/
	public boolean getAllowSetClipBottom() {
		return allowSetClipBottom;
	}
	
	/**
	 * Returns the current boolean allowed clip bottom for this trace
	**/
	public boolean isAllowSetClipBottom() {
		return getAllowSetClipBottom();
	}
	
	
	/********************************************************************************
	 * Trace's class fields. 
	 ********************************************************************************/
	/***** LabelColor *****/ 
	protected LabelColor yLabelColor = Trace.NONE;
	protected LabelColor xLabelColor = Trace.NONE;
	protected LabelColor nameLabelColor = Trace.FOREGROUND;
	protected LabelColor unitsLabelColor = Trace.NONE;
	
	/***** ShortName *****/ 
	protected String shortName = null;
	
	/***** minX, maxX, minY, maxY *****/ 
	protected double minX = 0.0;
	protected double maxX = 1.0;
	protected double minY = 0.0;
	protected double maxY = 1.0;

	/***** color *****/ 
	protected Color color = Color.black;

	/***** PlotIcon *****/
	protected PlotIcon plotIcon = PlotIcon.create("Solid Square", 1);

	/***** connect *****/
	protected boolean connect = true;

	/***** lineWidth *****/
	protected float lineWidth = 2.0F;

	/***** clusterTolerance and stroke *****/
	protected double clusterTolerance = 1.0;
	/**
	 * The initial stroke must match the initial lineWidth; setLineWidth rebuilds it whenever the
	 * width changes.
	 */
	protected BasicStroke stroke = new BasicStroke( lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL );

	/***** maxBufferSize *****/
	private int maxBufferSize = 0x100000;

	/***** markerIcon and markerLine *****/
	protected PlotIcon markerIcon = PlotIcon.create("Solid Square", 5);
	protected boolean markerLine = false;

	/***** markerWidth and markerStroke *****/
	protected float markerWidth = 0.0F;
	/**
	 * A zero width is the initial marker line width. setMarkerWidth keeps this stroke in step.
	 */
	protected BasicStroke markerStroke = new BasicStroke( markerWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL );

	/***** markerColor *****/
	protected Color markerColor = Color.black;

	/***** useJava2D *****/
	protected boolean useJava2D = true;

	/***** cluster *****/
	protected boolean cluster = true;

	/***** clipLeft, clipRight, clipTop, clipBottom *****/
	protected boolean clipLeft = false;
	protected boolean clipRight = false;
	protected boolean clipTop = false;
	protected boolean clipBottom = false;

	/***** allowSetYLabelColor *****/
	private boolean allowSetYLabelColor = true;
	private boolean allowSetXLabelColor = true;
	private boolean allowSetNameLabelColor = true;
	private boolean allowSetUnitsLabelColor = true;

	/***** allowSetShortName, allowSetMinX, allowSetMaxX, allowSetMinY, allowSetMaxY *****/
	private boolean allowSetShortName = true;
	private boolean allowSetMinX = true;
	private boolean allowSetMaxX = true;
	private boolean allowSetMinY = true;
	private boolean allowSetMaxY = true;

	/***** allowSetPlotIcon *****/
	private boolean allowSetPlotIcon = true;

	/***** allowSetColor *****/
	private boolean allowSetColor = true;

	/***** allowSetConnect *****/
	private boolean allowSetConnect = true;

	/***** allowSetLineWidth, allowSetClusterTolerance, allowSetMaxBufferSize*****/
	private boolean allowSetLineWidth = true;
	private boolean allowSetClusterTolerance = true;
	private boolean allowSetMaxBufferSize = true;

	/***** allowSetMarkerIcon, allowSetMarkerColor, allowSetMarkerLine, allowSetMarkerWidth *****/
	private boolean allowSetMarkerIcon = true;
	private boolean allowSetMarkerColor = true;
	private boolean allowSetMarkerLine = true;
	private boolean allowSetMarkerWidth = true;

	/***** allowSetUseJava2D *****/
	private boolean allowSetUseJava2D = true;

	/***** allowSetCluster *****/
	private boolean allowSetCluster = true;

	/***** allowSetClipLeft, allowSetClipRight, allowSetClipTop, allowSetClipBottom *****/
	private boolean allowSetClipLeft = true;
	private boolean allowSetClipRight = true;
	private boolean allowSetClipTop = true;
	private boolean allowSetClipBottom = true;
	
	/**
	 * One reusable line object shared by the drawing code. drawBead uses it under the instance
	 * lock.
	 */
	protected final Line2D.Double line = new Line2D.Double();
	protected float[] newData = new float[2];
	protected double[] newDataRaw = new double[2];
	protected int newTop = 0;
	protected int newDrawNext = 0;

	/********************************************************************************
	 * Scaling from data coordinates to image coordinates
	 ********************************************************************************/
	protected static class ScalingInfo {
		/**
		 * Holds the data-to-image transform and the drawing contexts for one image and border
		 * width. A new instance is built for each rescale, and fresh Graphics2D objects are
		 * created from the image each time.
		 */
		ScalingInfo( BufferedImage img, int w, double mX, double MX, double mY, double MY ) {
			image = img;
			overflowWidth = w;

			// The inner drawing width leaves overflowWidth pixels of border on each side and one
			// more pixel, because the last usable column is at width - overflowWidth - 1, not
			// width - overflowWidth.
			final int iW = image.getWidth() - 2 * w - 1; // Width of innermost rectangle less borders.
			final int iH = image.getHeight() - 2 * w - 1; // Height of innermost rectangle less borders.

			// Pixels per data unit. For example, an image 100 wide with overflowWidth 5 and X
			// limits 0 to 10 gives iW = 89 and scaleX = 8.9. Equal limits would divide by zero,
			// which the setters reject.
			final double scaleX = iW / (MX - mX);
			final double scaleY = iH / (MY - mY);

			// Puts data mX at pixel column overflowWidth. With the numbers above, shiftX = 5, so x
			// = 0 maps to column 5 and x = 10 maps to 5 + 89 = 94, which is 100 - 5 - 1.
			final double shiftX = -scaleX * mX + overflowWidth;
			// Both branches reduce to the same value, because scaleY * (MY - mY) = iH. In either
			// case mY lands on row height - overflowWidth - 1 and MY lands on row overflowWidth.
			// For example, height 50, overflowWidth 5 and Y limits 0 to 1 give iH = 39, scaleY =
			// 39 and shiftY = 44, so y = 0 maps to row 44 and y = 1 maps to row 5. When MY < mY,
			// scaleY is negative and the same rows still hold, which flips the axis.
			final double shiftY = MY > mY ?
				scaleY * mY + ( image.getHeight() - overflowWidth - 1 ) :
				scaleY * MY + overflowWidth;

			// The Y scale is negated because image rows grow downward while data Y grows upward.
			transform = new AffineTransform( scaleX, 0.0, 0.0, -scaleY, shiftX, shiftY );
			
			// The clip edges are clamped into the image so a wide overflowWidth cannot push them
			// outside it. They mark the border inside which lines are drawn.
			clipLeft = Math.min( overflowWidth, image.getWidth() );
			clipTop = Math.min( overflowWidth, image.getHeight() );
			clipRight = Math.max( image.getWidth() - overflowWidth, 0 );
			clipBottom = Math.max( image.getHeight() - overflowWidth, 0 );

			// Lines are drawn through a context clipped to the inner rectangle. Points use a
			// second context with no clip, so icons near an edge can spill into the border.
			lineGC = image.createGraphics();
			lineGC.setClip( clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop );
			pointGC = image.createGraphics();
		}

		BufferedImage image;
		int overflowWidth;
		AffineTransform transform;
		int clipLeft, clipTop, clipRight, clipBottom;
		Graphics2D lineGC, pointGC;
	}
	/**
	 * Null until an image has been supplied. getScaledLocation, getCurrentData and rescale() all
	 * treat null as "not yet displayed".
	 */
	protected ScalingInfo scalingInfo = null;

	/**
	 * Does nothing until an image has been supplied; afterwards it rebuilds the scaling with the
	 * current image and border after a limit change.
	 */
	private synchronized void rescale() {
		final ScalingInfo sI = scalingInfo;
		if( sI == null ) {
			return;
		}

		rescaleImpl( sI.image, sI.overflowWidth );
	}

	public synchronized void rescale( BufferedImage image, int width )
	{
		// A null image or a negative width keeps the current image or border width.
		rescaleImpl(
			image == null ? scalingInfo.image : image,
			width < 0 ? scalingInfo.overflowWidth : width );
	}
	
	protected abstract void rescaleImpl( BufferedImage image, int overflowWidth );

	/***********************************************
	 * Returns a copy of the raw data received so far
	 ***********************************************/
	public synchronized double[] getCurrentData () {
		// Returns a fresh copy of the newTop raw values received so far, as x, y pairs, or an
		// empty array before any image exists. It is synchronized with getPoints, so the copy
		// never catches a half-appended batch.
		if( scalingInfo != null ) {
			double[] cd = new double[newTop];
			System.arraycopy( newDataRaw, 0, cd, 0, newTop);
			return cd;
		} else {
			return new double[0];
		}
	}
	
	public abstract double[] getPriorData ();

	protected abstract void doClear( Collection<Interval> ignore );
	protected abstract void doReset( Collection<Interval> ignore );

	/**
	 * Private zero-length arrays used only as identity markers in the queue. They are never handed
	 * out, so no caller array can be mistaken for them.
	 */
	private final double[] clear = new double[0];
	private final double[] reset = new double[0];

	/**
	 * Guarded by its own monitor, not by this, so queueing does not block on getPoints or on
	 * drawing.
	 */
	private final List<double[]> incoming = new LinkedList<double[]>();

	/**
	 * Number of doubles currently queued. It is read and written only under the incoming lock.
	 */
	private int incomingCount = 0;

	/**
	 * Drains every queued batch in arrival order and returns true if at least one non-empty batch
	 * was added. Lock order is this instance, then incoming. Producers lock only incoming, so they
	 * never wait on drawing.
	 */
	public synchronized boolean getPoints( Collection<Interval> intervals ) {
		boolean retval = false;

		for(;;) {
			double[] points;

			// The queue lock is held only while removing one batch, so producers can keep adding
			// while that batch is transformed.
			synchronized( incoming ) {
				if( incoming.isEmpty() ) {
					return retval;
				}
				points = incoming.remove( 0 );
				incomingCount -= points.length;
			}

			// The clear and reset markers are matched by identity, not by length. A caller's own
			// empty array matches neither and is skipped by the length test below.
			if( points == clear ) {
				doClear( intervals );
				continue;
			}
			if( points == reset ) {
				doReset( intervals );
				continue;
			}
			
			if( points.length > 0 ) {
				// Grows both buffers to the same length by doubling. For example, with length 2,
				// newTop 2 and a 6-value batch, 2 becomes 4 and then 8, because 6 no longer
				// exceeds 8 - 2.
				int length = newData.length;
				while( points.length > length - newTop ) {
					length *= 2;
				}
				// newData and newDataRaw must stay the same length and index-aligned, because
				// getCurrentData and drawBead rely on the same newTop for both.
				if( length > newData.length ) {
					float[] nd = new float[length];
					System.arraycopy( newData, 0, nd, 0, newTop );
					newData = nd;

					double[] nR = new double[length];
					System.arraycopy( newDataRaw, 0, nR, 0, newTop );
					newDataRaw = nR;
				}
				System.arraycopy( points, 0, newDataRaw, newTop, points.length );
				// Values are interleaved x, y pairs, so the transform count is the number of
				// pairs: length / 2. Requires scalingInfo to be set before the first non-empty
				// batch arrives.
				scalingInfo.transform.transform( points, 0, newData, newTop, points.length / 2 );
				// newTop counts values, two per point, and is the next free slot in both buffers.
				newTop += points.length;		
				
				// Subclasses receive the raw data units, not the transformed pixels.
				doRawData( intervals, points );
	
				retval = true;
			}
		}
	}

	protected abstract void doRawData( Collection<Interval> intervals, double[] data );
	
	public static class Interval implements Comparable {

		public Interval( float lower, float upper ) {
			this.lower = lower;
			this.upper = upper;
		}

		public int compareTo( Object other ) {
			// Orders intervals by their lower bound only. Two intervals with the same lower bound
			// compare as equal whatever their upper bounds.
			return lower < ( (Interval) other ).lower ? -1 : lower > ( (Interval) other ).lower ? 1 : 0;
		}

		public float lower;
		public float upper;
	}

	public abstract void drawAllIntervals( List<Interval> intervals);

	public abstract void drawAllPoints();

	public abstract Rectangle drawPointsIncr();

	public synchronized void drawBead( Graphics2D g ) {
		// Nothing is drawn until at least one point has arrived.
		if( newTop == 0 ) {
			return;
		}
		
		if( markerIcon != null ) {
			// The bead marks the latest point: the last pair in newData, at newTop - 2 and newTop
			// - 1. The icon is shifted by its getX()/getY() offsets, and the pixel coordinates are
			// truncated to int.
			int iX = (int) newData[newTop - 2] - markerIcon.getX();
			int iY = (int) newData[newTop - 1] - markerIcon.getY();
			g.drawImage( markerIcon.getImage(), iX, iY, null );
		}

		if( markerLine ) {
			// A null markerColor falls back to the trace color, as in setMarkerIcon and
			// setMarkerColor.
			g.setPaint( markerColor == null ? color : markerColor );
			g.setStroke( markerStroke );
			// A vertical line through the latest point's x, spanning only the inner clip rectangle
			// from clipTop to clipBottom.
			line.setLine( (int) newData[newTop - 2], scalingInfo.clipTop, (int) newData[newTop - 2], scalingInfo.clipBottom );
			g.draw( line );
		}
	}

	public void queueClear( Object source ) {
		queuePointsImpl( clear );
	}
	
	public void queueReset( Object source ) {
		queuePointsImpl( reset );
	}

	public void queuePoints( Object source, double x, double y ) {
		queuePoints( source, new double[]{ x, y } );
	}

	public void queuePoints( Object source, double[] points ) {
		queuePointsImpl( points );
	}
	
	private void queuePointsImpl( double[] points ) {
		// Points travel as x, y pairs, so an odd count cannot be split and is refused before
		// anything is queued.
		if( ( points.length & 1 ) != 0 ) {
			throw new IllegalArgumentException( "Odd length array" );
		}
	
		synchronized( incoming ) {
		
			// When the queue already holds maxBufferSize values or more, new batches are dropped
			// without notice. Zero-length arrays, including the clear and reset markers, are
			// always accepted, so a clear or reset is never lost. The check runs before adding, so
			// the total can exceed the limit by one batch.
			if( (  incomingCount < maxBufferSize ) || (points.length == 0) ) {
			
				incoming.add( points );
				// The count is in doubles, not points, and getPoints subtracts the same amount
				// when it removes a batch.
				incomingCount += points.length;
			}
		}
	}	
	/***********************************************************************************
	 * Property names
	 ***********************************************************************************/

	public static final String YLabelColorProperty = "yLabelColorProperty";
	public static final String XLabelColorProperty = "xLabelColorProperty";
	public static final String NameLabelColorProperty = "nameLabelColorProperty";
	public static final String UnitsLabelColorProperty = "unitsLabelColorProperty";
	public static final String ShortNameProperty = "shortNameProperty";
	public static final String MinXProperty = "minXProperty";
	public static final String MaxXProperty = "maxXProperty";
	public static final String MinYProperty = "minYProperty";
	public static final String MaxYProperty = "maxYProperty";
	public static final String ColorProperty = "colorProperty";
	public static final String PlotIconProperty = "plotIconProperty";
	public static final String ConnectProperty = "connectProperty";
	public static final String LineWidthProperty = "lineWidthProperty";
	public static final String ClusterToleranceProperty = "clusterToleranceProperty";
	public static final String MaxBufferSizeProperty = "maxBufferSizeProperty";
	public static final String MarkerIconProperty = "markerIconProperty";
	public static final String MarkerLineProperty = "markerLineProperty";
	public static final String MarkerWidthProperty = "markerWidthProperty";
	public static final String MarkerColorProperty = "markerColorProperty";
	public static final String UseJava2DProperty = "useJava2DProperty";
	public static final String ClusterProperty = "clusterProperty";
	public static final String ClipLeftProperty = "clipLeftProperty";
	public static final String ClipRightProperty = "clipRightProperty";
	public static final String ClipTopProperty = "clipTopProperty";
	public static final String ClipBottomProperty = "clipBottomProperty";
	public static final String AllowSetYLabelColorProperty = "AllowSetYLabelColorProperty";
	public static final String AllowSetXLabelColorProperty = "AllowSetXLabelColorProperty";
	public static final String AllowSetNameLabelColorProperty = "AllowSetNameLabelColorProperty";
	public static final String AllowSetUnitsLabelColorProperty = "AllowSetUnitsLabelColorProperty";
	public static final String AllowSetShortNameProperty = "allowSetShortNameProperty";
	public static final String AllowSetMinXProperty = "allowSetMinXProperty";
	public static final String AllowSetMaxXProperty = "allowSetMaxXProperty";
	public static final String AllowSetMinYProperty = "allowSetMinYProperty";
	public static final String AllowSetMaxYProperty = "allowSetMaxYProperty";
	public static final String AllowSetPlotIconProperty = "allowSetPlotIconProperty";
	public static final String AllowSetColorProperty = "allowSetColorProperty";
	public static final String AllowSetConnectProperty = "allowSetConnectProperty";
	public static final String AllowSetLineWidthProperty = "allowSetLineWidthProperty";
	public static final String AllowSetClusterToleranceProperty = "allowSetClusterToleranceProperty";
	public static final String AllowSetMaxBufferSizeProperty = "allowSetMaxBufferSizeProperty";
	public static final String AllowSetMarkerIconProperty = "allowSetMarkerIconProperty";
	public static final String AllowSetMarkerColorProperty = "allowSetMarkerColorProperty";
	public static final String AllowSetMarkerLineProperty = "allowSetMarkerLineProperty";
	public static final String AllowSetMarkerWidthProperty = "allowSetMarkerWidthProperty";
	public static final String AllowSetUseJava2DProperty = "AllowSetUseJava2DProperty";
	public static final String AllowSetClusterProperty = "AllowSetClusterProperty";
	public static final String AllowSetClipLeftProperty = "AllowSetClipLeftProperty";
	public static final String AllowSetClipRightProperty = "AllowSetClipRightProperty";
	public static final String AllowSetClipTopProperty = "AllowSetClipTopProperty";
	public static final String AllowSetClipBottomProperty = "AllowSetClipBottomProperty";
	
	/********************************************************************************
	 * Change and Veto support constants and methods to add and remove listeners
	 ********************************************************************************/
	
	/**** Change support ****/
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

	/**** Veto support ****/
	private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport( this );

	/**** Property Change listeners ****/
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		changeSupport.addPropertyChangeListener( listener );
	}
	public void addPropertyChangeListener( String propertyName, PropertyChangeListener listener ) {
		changeSupport.addPropertyChangeListener( propertyName, listener );
	}

	/**** Vetoable Change listeners ****/
	public void addVetoableChangeListener( VetoableChangeListener listener ) {
		vetoSupport.addVetoableChangeListener( listener );
	}
	public void addVetoableChangeListener( String propertyName, VetoableChangeListener listener ) {
		vetoSupport.addVetoableChangeListener( propertyName, listener );
	}

	/**** Property Change listeners ****/
	public void removePropertyChangeListener( PropertyChangeListener listener ) {
		changeSupport.removePropertyChangeListener( listener );
	}
	public void removePropertyChangeListener( String propertyName, PropertyChangeListener listener ) {
		changeSupport.removePropertyChangeListener( propertyName, listener );
	}

	/**** Vetoable Change listeners ****/
	public void removeVetoableChangeListener( VetoableChangeListener listener ) {
		vetoSupport.removeVetoableChangeListener( listener );
	}
	public void removeVetoableChangeListener( String propertyName, VetoableChangeListener listener ) {
		vetoSupport.removeVetoableChangeListener( propertyName, listener );
	}
	
	/*********************************************************************************
	 * Configuration dialog
	 *********************************************************************************/
	
	private JDialog getConfigureDialog() {
		return getConfigureDialog( null );
	}

	public JDialog getConfigureDialog( Component parent ) {
		return new ConfigureDialog( parent );
	}

	/**
	 * Returns an action, named after the trace, that opens the configuration dialog.
	 */
	public Action getConfigureAction ( final Component parent ) {
		final Action action = new AbstractAction() {
			static final long serialVersionUID = -8701955237805818365L;
			
			public void actionPerformed( ActionEvent e ) {
				// The dialog is built the first time this action is triggered and reused
				// afterwards. Its title tracks the short name through a listener on this trace.
				if( configureDialog == null ) {
					configureDialog = getConfigureDialog( parent );
					configureDialog.setTitle( "Configure " + getShortName() );
					Trace.this.addPropertyChangeListener( ShortNameProperty, new PropertyChangeListener() {
						public void propertyChange( PropertyChangeEvent e ) {
							configureDialog.setTitle( "Configure " + getShortName() );
						}
					});
				}
				configureDialog.setVisible( true );
			}

			private JDialog configureDialog = null;
		};
		
		action.putValue( Action.NAME, getShortName() );
		// Each call registers its own listener, so each returned action keeps its NAME equal to
		// the current short name.
		addPropertyChangeListener( ShortNameProperty, new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent e ) {
				action.putValue( Action.NAME, getShortName() );
			}
		});
		
		return action;
	}

	/**
	 * Tabbed editor for this trace's properties. Controls are reloaded from the trace each time
	 * the dialog is shown, and changes reach the trace only on OK, Apply or Reset.
	 */
	private class ConfigureDialog extends JDialog {

		public ConfigureDialog( Component parent ) {

			super( JOptionPane.getFrameForComponent( parent ) );

			addComponentListener( new ComponentAdapter() {

						// Each time the dialog opens, current values are snapshotted and then
						// loaded into the controls. initialize must run first, because reset shows
						// the snapshot it takes.
						public void componentShown( ComponentEvent e ) {
							doInitialize( parent );
							doReset( parent );
						}

						public void componentHidden( ComponentEvent e ) {
							parent.repaint();
						}
					}
			);

			final JButton okButton = new JButton( "OK" );
			okButton.addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							doApply( parent, true );
						}
					}
			);

			final JButton applyButton = new JButton( "Apply" );
			applyButton.addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							doApply( parent, false );
						}
					}
			);

			final AbstractAction cancelAction = new AbstractAction() {
				static final long serialVersionUID = 1213718663232586405L;

				public void actionPerformed( ActionEvent e ) {
					setVisible( false );
				}
			};
			cancelAction.putValue( Action.NAME, "Cancel" );

			final JButton cancelButton = new JButton( cancelAction );

			// Binds Escape anywhere in the dialog to the same cancel action. The action's NAME,
			// "Cancel", is the key that links the input map to the action map.
			final InputMap map1 = cancelButton.getInputMap( JButton.WHEN_IN_FOCUSED_WINDOW );
			final KeyStroke stroke = KeyStroke.getKeyStroke( "ESCAPE" );
			map1.put( stroke, cancelAction.getValue( Action.NAME ) );
			cancelButton.getActionMap().put( cancelAction.getValue( Action.NAME ), cancelAction );

			final JButton resetButton = new JButton( "Reset" );
			// Restores the values captured when the dialog was shown, then applies them at once
			// without closing.
			resetButton.addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							doReset( parent );
							doApply( parent, false );
						}
					}
			);

			// The JPanel passed as the message is fetched back below and filled with the tabs. The
			// four buttons serve as options, with Cancel as the initial selection.
			final JOptionPane optionPane = new JOptionPane(
			new JPanel(),
			JOptionPane.PLAIN_MESSAGE,
			JOptionPane.YES_NO_OPTION,
			null,
			new Object[]{
					okButton, applyButton, cancelButton, resetButton
					},
			cancelButton
			);

			setContentPane( optionPane );

			basicPanel = new BasicPanel();
			beadPanel = new BeadPanel();
			scalingPanel = new ScalingPanel();
			clusterPanel = new ClusterPanel();
			clipPanel = new ClipPanel();
			miscPanel = new MiscPanel();
			
			tabbedPane = new JTabbedPane();
			tabbedPane.add( basicPanel, "Basic" );
			tabbedPane.add( beadPanel, "Bead" );
			tabbedPane.add( scalingPanel, "Scaling" );
			tabbedPane.add( clusterPanel, "Cluster" );
			tabbedPane.add( clipPanel, "Clipping" );
			tabbedPane.add( miscPanel, "Miscellaneous" );
			
			// The message is the JPanel supplied above, so this cast holds.
			final JComponent center = (JComponent) optionPane.getMessage();
			center.setLayout( new BorderLayout() );
			center.add( tabbedPane );

			pack();
			setLocationRelativeTo( parent );
		}
		
		private void doInitialize( Component parent ) {
			basicPanel.initialize();
			beadPanel.initialize();
			scalingPanel.initialize();
			clusterPanel.initialize();
			clipPanel.initialize();
			miscPanel.initialize();
		}

		private void doReset( Component parent ) {
			basicPanel.reset();
			beadPanel.reset();
			scalingPanel.reset();
			clusterPanel.reset();
			clipPanel.reset();
			miscPanel.reset();
		}

		/**
		 * Panels are applied in tab order with no rollback. If one aborts, the panels before it
		 * stay applied and the dialog remains open.
		 */
		private void doApply( Component parent, boolean close ) {

			try {
				basicPanel.apply();
				beadPanel.apply();
				scalingPanel.apply();
				clusterPanel.apply();
				clipPanel.apply();
				miscPanel.apply();
				
				if( close ) {
					setVisible( false );
				}
			} catch( final SetAbortException ex ) {
				tabbedPane.setSelectedComponent( ex.getSource() );
				JOptionPane.showMessageDialog( this, ex.getMessage(), ex.getTitle(),
					                           JOptionPane.ERROR_MESSAGE );
			} catch( final Exception ex ) {
				JOptionPane.showMessageDialog( this, ex.getMessage(), "Error",
					                           JOptionPane.ERROR_MESSAGE );
			} finally {
				// The parent is always revalidated, even after an error, since some properties may
				// already have changed.
				if( parent instanceof JComponent )
				{ ( (JComponent) parent ).revalidate(); } else {
					parent.validate(); 
				}
			}
		}

		/****Fields*/
		private final JTabbedPane tabbedPane;
		private final BasicPanel basicPanel;
		private final BeadPanel beadPanel;
		private final ScalingPanel scalingPanel;
		private final ClusterPanel clusterPanel;
		private final ClipPanel clipPanel;
		private final MiscPanel miscPanel;
		static final long serialVersionUID = -3374407210766265925L;
	}

	/**
	 * Holds the icon, color, connect, line width and label color controls. Each control keeps its
	 * own snapshot for reset().
	 */
	private class BasicPanel extends JPanel {

		public BasicPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			iconButton = new IconButton();
			colorButton = new ColorButton();
			connectButton = new DConnectButton();
			lineWidthPanel = new LineWidthPanel( connectButton );
			labelColorPanel = new LabelColorPanel();

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.NORTHWEST;
			con.fill = GridBagConstraints.NONE;
			con.insets = new Insets( 8, 5, 0, 0 );
			add( iconButton, con );

			con.gridx = 1;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.NORTHWEST;
			con.fill = GridBagConstraints.NONE;
			con.insets = new Insets( 8, 5, 0, 5 );
			add( colorButton, con );

			con.gridx = 2;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.NORTHWEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 5, 0, 10 );
			add( labelColorPanel, con );

			con.gridx = 0;
			con.gridy = 1;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 5, 5, 0, 0 );
			add( connectButton, con );

			con.gridx = 1;
			con.gridy = 1;
			con.gridwidth = 2;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 5, 5, 0, 5 );
			add( lineWidthPanel, con );
		}

		public void initialize() {
			iconButton.initialize();
			colorButton.initialize();
			connectButton.initialize();
			lineWidthPanel.initialize();
			labelColorPanel.initialize();
		}

		public void reset() {
			iconButton.reset();
			colorButton.reset();
			connectButton.reset();
			lineWidthPanel.reset();
			labelColorPanel.reset();
		}
		
		public void apply() {
			iconButton.apply();
			colorButton.apply();
			connectButton.apply();
			lineWidthPanel.apply();
			labelColorPanel.apply();
		}
		
		private final IconButton iconButton;
		private final ColorButton colorButton;
		private final DConnectButton connectButton;
		private final LineWidthPanel lineWidthPanel;
		private final LabelColorPanel labelColorPanel;
		static final long serialVersionUID = 850512211348334811L;
	}

	private class BeadPanel extends JPanel {

		public BeadPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			iconButton = new BeadIconButton();
			colorButton = new BeadColorButton();
			lineButton = new DBeadLineButton();
			lineWidthPanel = new BeadLineWidthPanel( lineButton );

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.BOTH;
			con.insets = new Insets( 0, 5, 0, 0 );
			add( iconButton, con );

			con.gridx = 1;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.VERTICAL;
			con.insets = new Insets( 0, 5, 0, 5 );
			add( colorButton, con );

			con.gridx = 0;
			con.gridy = 1;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 5, 5, 0, 0 );
			add( lineButton, con );

			con.gridx = 1;
			con.gridy = 1;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 5, 5, 0, 5 );
			add( lineWidthPanel, con );
		}

		public void initialize() {
			iconButton.initialize();
			colorButton.initialize();
			lineButton.initialize();
			lineWidthPanel.initialize();
		}
		
		public void reset() {
			iconButton.reset();
			colorButton.reset();
			lineButton.reset();
			lineWidthPanel.reset();
		}
		
		public void apply() {
			iconButton.apply();
			colorButton.apply();
			lineButton.apply();
			lineWidthPanel.apply();
		}
		
		private final BeadIconButton iconButton;
		private final BeadColorButton colorButton;
		private final DBeadLineButton lineButton;
		private final BeadLineWidthPanel lineWidthPanel;
		static final long serialVersionUID = -2043279423726803696L;
	}

	/**
	 * Text fields for the four axis limits. The fields are enabled according to the Allow* flags
	 * and track their changes.
	 */
	private class ScalingPanel extends JPanel {

		public ScalingPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			final JLabel minYLabel = new JLabel( "Min Y" );
			final JLabel maxYLabel = new JLabel( "Max Y" );
			final JLabel minXLabel = new JLabel( "Min X" );
			final JLabel maxXLabel = new JLabel( "Max X" );
			minYText = new JTextField( 10 );
			maxYText = new JTextField( 10 );
			minXText = new JTextField( 10 );
			maxXText = new JTextField( 10 );
			minYLabel.setEnabled( isAllowSetMinY() );
			maxYLabel.setEnabled( isAllowSetMaxY() );
			minXLabel.setEnabled( isAllowSetMinX() );
			maxXLabel.setEnabled( isAllowSetMaxX() );
			minYText.setEnabled( isAllowSetMinY() );
			maxYText.setEnabled( isAllowSetMaxY() );
			minXText.setEnabled( isAllowSetMinX() );
			maxXText.setEnabled( isAllowSetMaxX() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetMinYProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							minYLabel.setEnabled( isAllowSetMinY() );
							minYText.setEnabled( isAllowSetMinY() );
						}
					}
			);
			Trace.this.addPropertyChangeListener( Trace.AllowSetMaxYProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							maxYLabel.setEnabled( isAllowSetMaxY() );
							maxYText.setEnabled( isAllowSetMaxY() );
						}
					}
			);
			Trace.this.addPropertyChangeListener( Trace.AllowSetMinXProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							minXLabel.setEnabled( isAllowSetMinX() );
							minXText.setEnabled( isAllowSetMinX() );
						}
					}
			);
			Trace.this.addPropertyChangeListener( Trace.AllowSetMaxXProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							maxXLabel.setEnabled( isAllowSetMaxX() );
							maxXText.setEnabled( isAllowSetMaxX() );
						}
					}
			);

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.EAST;
			con.fill = GridBagConstraints.NONE;
			con.insets = new Insets( 0, 5, 0, 5 );
			add( minYLabel, con );

			con.gridy = 1;
			add( minXLabel, con );

			con.gridx = 2;
			con.gridy = 0;
			add( maxYLabel, con );

			con.gridy = 1;
			add( maxXLabel, con );

			con.gridx = 1;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 5, 5, 5, 5 );
			add( minYText, con );

			con.gridy = 1;
			add( minXText, con );

			con.gridx = 3;
			con.gridy = 0;
			add( maxYText, con );

			con.gridy = 1;
			add( maxXText, con );
		}

		/****Trace Scaling panel method initialize*/
		public void initialize() {
			savedMinY = getMinY();
			savedMaxY = getMaxY();
			savedMinX = getMinX();
			savedMaxX = getMaxX();
		}
		/****Trace Scaling panel method reset*/
		public void reset() {
			minYText.setText( Double.toString( savedMinY ) );
			maxYText.setText( Double.toString( savedMaxY ) );
			minXText.setText( Double.toString( savedMinX ) );
			maxXText.setText( Double.toString( savedMaxX ) );
		}

		/****Trace Scaling panel method apply*/
		public void apply() {

			String failure = null;

			try {
				final String minYString = minYText.getText().trim();
				final String maxYString = maxYText.getText().trim();
				final String minXString = minXText.getText().trim();
				final String maxXString = maxXText.getText().trim();

				// An empty field keeps that limit's current value, so the user can change one
				// limit without retyping the others.
				final double minY = minYString.length() == 0 ? getMinY()
				                                             : Double.parseDouble( minYString );
				final double maxY = maxYString.length() == 0 ? getMaxY()
				                                             : Double.parseDouble( maxYString );
				final double minX = minXString.length() == 0 ? getMinX()
				                                             : Double.parseDouble( minXString );
				final double maxX = maxXString.length() == 0 ? getMaxX()
				                                             : Double.parseDouble( maxXString );

				// Set before each phase so that a veto message names the axis that was refused.
				failure = "Cannot Change Vertical Scale";
				// If either limit on an axis may be set, both are passed through setYExtrema or
				// setXExtrema.
				if( isAllowSetMaxY() || isAllowSetMinY() ) {
					setYExtrema( minY, maxY );
				}

				// The vertical scale has already been applied by this point. A failure on the
				// horizontal scale does not undo it.
				failure = "Cannot Change Horizontal Scale";
				if( isAllowSetMaxX() || isAllowSetMinX() ) {
					setXExtrema( minX, maxX );
				}

			} catch( final NumberFormatException ex ) {
				throw new SetAbortException( "Unable to parse: " + ex.getMessage(),
				                             "Parse Error", this );
			} catch (final IllegalArgumentException ex) {
				// Carries the setters' limit-consistency messages.
				throw new SetAbortException( ex.getMessage(), "Bad Limits", this );
			} catch( final PropertyVetoException ex ) {
				throw new SetAbortException( failure + "\n" + ex.getMessage(),
				                             "Setting Vetoed", this );
			}
		}

		/****Fields*/
		private double savedMinY, savedMaxY, savedMinX, savedMaxX;
		private final JTextField minYText, maxYText, minXText, maxXText;
		static final long serialVersionUID = -2361160346861505267L;
	}

	private class ClusterPanel extends JPanel {

		public ClusterPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			enableButton = new ClusterEnableButton();
			tolerancePanel = new ClusterTolerancePanel( enableButton );

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 5, 0, 0 );
			add( enableButton, con );

			con.gridx = 1;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 5, 0, 5 );
			add( tolerancePanel, con );
		}

		/****Cluster method initialize*/
		public void initialize() {
			enableButton.initialize();
			tolerancePanel.initialize();
		}
		/****Cluster Method reset*/
		public void reset() {
			enableButton.reset();
			tolerancePanel.reset();
		}
		/****Cluster method apply*/
		public void apply() {
			enableButton.apply();
			tolerancePanel.apply();
		}

		/****Fields*/
		private final ClusterEnableButton enableButton;
		private final ClusterTolerancePanel tolerancePanel;
		static final long serialVersionUID = 3201694595614694763L;
	}

	private class ClipPanel extends JPanel {

		public ClipPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			leftClipButton = new LeftClipButton();
			rightClipButton = new RightClipButton();
			topClipButton = new TopClipButton();
			bottomClipButton = new BottomClipButton();

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.NONE;
			con.insets = new Insets( 0, 5, 0, 5 );
			add( leftClipButton, con );

			con.gridx = 1;
			add( rightClipButton, con );

			con.gridx = 2;
			add( topClipButton, con );

			con.weightx = 1.0;
			con.gridx = 3;
			add( bottomClipButton, con );
		}

		/****Trace Clip Panel Method initialize*/
		public void initialize() {
			leftClipButton.initialize();
			rightClipButton.initialize();
			topClipButton.initialize();
			bottomClipButton.initialize();
		}
		/****Trace Clip Panel Method reset*/
		public void reset() {
			leftClipButton.reset();
			rightClipButton.reset();
			topClipButton.reset();
			bottomClipButton.reset();
		}
		/****Trace Clip Panel Method apply*/
		public void apply() {
			leftClipButton.apply();
			rightClipButton.apply();
			topClipButton.apply();
			bottomClipButton.apply();
		}

		/****Fields*/
		private final LeftClipButton leftClipButton;
		private final RightClipButton rightClipButton;
		private final TopClipButton topClipButton;
		private final BottomClipButton bottomClipButton;
		static final long serialVersionUID = 7952728118262127251L;
	}

	private class MiscPanel extends JPanel {

		public MiscPanel() {

			final GridBagLayout grid = new GridBagLayout();
			final GridBagConstraints con = new GridBagConstraints();
			setLayout( grid );

			java2DButton = new Java2DButton();

			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.NONE;
			con.insets = new Insets( 0, 5, 0, 5 );
			add( java2DButton, con );
		}

		/****Trace Misc. Panel Method initialize*/
		public void initialize() {
			java2DButton.initialize();
		}
		/****Trace Misc. Panel Method reset*/
		public void reset() {
			java2DButton.reset();
		}
		/****Trace Misc. Panel Method apply*/
		public void apply() {
			java2DButton.apply();
		}

		/****Fields*/
		private final Java2DButton java2DButton;
		static final long serialVersionUID = 2945087032265910439L;
	}

	private class IconButton extends JButton {

		public IconButton() {
			super( "Icon ..." );
			setEnabled( isAllowSetPlotIcon() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetPlotIconProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetPlotIcon() );
						}
					}
			);
			addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							showDialog();
						}
					}
			);
		}

		/****IconButton method showDialog*/
		private void showDialog() {
			if( chooser == null ) {
				chooser = new PlotIconChooser();
			}
			// Opens on the pending choice, which is either the snapshot restored by reset() or the
			// last pick.
			chooser.setSelected( selected );
			final JDialog dialog = PlotIconChooser.createDialog(
				                           this, "Plot Icon", true,
				                           chooser,
				                           new ActionListener() {

							public void actionPerformed( ActionEvent e ) {
								updateIcon( chooser.getSelected() );
								revalidate();
							}
						},
				                           null );
			// The dialog is modal, so this returns only after it closes; it is disposed each time
			// while the chooser is kept and reused.
			dialog.setVisible( true );
			dialog.dispose();
		}

		private void updateIcon( PlotIcon icon ) {
			if( icon == null ) {
				setIcon( null );
			} else {
				setIcon( new ImageIcon( icon.getImage() ) );
			}
			selected = icon;
		}

		public void initialize() {
			saved = getPlotIcon();
		}
		/**IconButton Method reset*/
		public void reset() {
			updateIcon( saved );
		}
		/**IconButton Method apply*/
		public void apply() {
			// Applies the pending icon, which may be null.
			setPlotIcon( selected );
		}

		/****Fields*/
		private PlotIconChooser chooser = null;
		private PlotIcon saved, selected = null;
		static final long serialVersionUID = 3328771953751438402L;
	}

	private class ColorButton extends JButton {

		public ColorButton() {
			super( "Color ..." );
			setEnabled( isAllowSetColor() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetColorProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetColor() );
						}
					}
			);
			addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							showDialog();
						}
					}
			);
		}

		/**Trace ColorButton Method showDialog*/
		private void showDialog() {
			if( chooser == null ) {
				chooser = new JColorChooser();
			}
			// The button's foreground holds the pending color between the chooser and apply(), so
			// the text shows the choice.
			chooser.setColor( getForeground() );
			final JDialog dialog = JColorChooser.createDialog(
				                           this, "Plot Color", true,
				                           chooser,
				                           new ActionListener() {

							public void actionPerformed( ActionEvent e ) {
								setForeground( chooser.getColor() );
								revalidate();
							}
						},
				                           null );
			dialog.setVisible( true );
			dialog.dispose();
		}

		public void initialize() {
			saved = getColor();
		}
		/**Trace ColorButton Method reset*/
		public void reset() {
			setForeground( saved );
		}
		/**Trace ColorButton Method apply*/
		public void apply() {
			// Writes back whatever the foreground holds. setColor rejects null.
			setColor( getForeground() );
		}

		/****Fields*/
		private JColorChooser chooser = null;
		private Color saved;
		static final long serialVersionUID = -6003786185171885263L;
	}

	private class DConnectButton extends JCheckBox {

		public DConnectButton() {
			super( "Connect" );
			setEnabled( isAllowSetConnect() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetConnectProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetConnect() );
						}
					}
			);
		}

		/**Trace DConnectButton Method initialize*/
		public void initialize() {
			saved = getConnect();
		}

		public void reset() {
			setSelected( saved );
		}

		public void apply() {
			setConnect( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = -4223607320587945725L;
	}

	/**
	 * Edits lineWidth as a whole number. The button passed in controls whether the slider is
	 * enabled.
	 */
	private class LineWidthPanel extends JPanel implements SwingConstants {

		public LineWidthPanel( AbstractButton controller ) {
			this.controller = controller;

			setLayout( new GridBagLayout() );

			final GridBagConstraints con = new GridBagConstraints();
			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 1.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 0, 0, 0 );

			// This text is replaced by reset() and on every slider change.
			sliderLabel = new JLabel( "XXX" );
			sliderLabel.setHorizontalAlignment( JLabel.LEADING );
			add( sliderLabel, con );

			con.gridy = 1;
			slider = new JSlider( JSlider.HORIZONTAL, 0, 20, 0 );
			slider.setPaintTicks( true );
			slider.setPaintLabels( true );
			slider.setMajorTickSpacing( 2 );
			slider.setMinorTickSpacing( 1 );
			slider.setSnapToTicks( true );
			slider.addChangeListener( new ChangeListener() {

						public void stateChanged( ChangeEvent e ) {
							sliderLabel.setText( "Line Width: " + slider.getValue() );
						}
					}
			);
			add( slider, con );

			doEnable();

			Trace.this.addPropertyChangeListener( Trace.AllowSetLineWidthProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							doEnable();
						}
					}
			);

			controller.addItemListener( new ItemListener() {
				
						public void itemStateChanged( ItemEvent e ) {
							doEnable();
						}
					}
			);
		}

		/** Enables the slider only when allowed and the controlling button is selected */
		public void doEnable() {
			// The width can be edited only when the property may be set and the Connect box is
			// ticked.
			final boolean enabled = isAllowSetLineWidth() && controller.isSelected();
			slider.setEnabled( enabled );
			sliderLabel.setEnabled( enabled );
		}
		
		public void initialize() {
			// The slider holds whole widths from 0 to 20, so a width of 2.5 shows as 2 and applies
			// as 2.
			saved = (int) getLineWidth();
		}

		public void reset() {
			slider.setValue( saved );
			sliderLabel.setText( "Line Width: " + slider.getValue() );
		}
		/**Trace Line Width Panel Method apply*/
		public void apply() {
			setLineWidth( slider.getValue() );
		}

		/****Fields*/
		private final AbstractButton controller;
		private final JSlider slider;
		private final JLabel sliderLabel;
		private int saved;
		final static long serialVersionUID = -2967897888084951004L;
	}

	private static class LabelColorCombo extends JComboBox
		implements PropertyChangeListener {

		public LabelColorCombo( boolean enable ) {
			super( new LabelColor[]{
			FOREGROUND, BACKGROUND, NONE
			});
			setEnabled( enable );
		}

		public void setSelected( LabelColor color ) {
			setSelectedItem( color );
		}

		public LabelColor getSelected() {
			return (LabelColor) getSelectedItem();
		}

		public void propertyChange( PropertyChangeEvent e ) {
			// Registered once per Allow* property, whose new value is a Boolean that becomes the
			// enabled state.
			setEnabled( (Boolean) e.getNewValue() );
		}
		static final long serialVersionUID = -3443209432699830381L;
	}

	private class LabelColorPanel extends JPanel implements SwingConstants {

		public LabelColorPanel() {
			this.setLayout( new GridBagLayout() );
			this.setBorder( new TitledBorder( new EtchedBorder(),
			                                  "Label Colors", TitledBorder.LEADING,
			                                  TitledBorder.CENTER ) );

			yLabelCombo = new LabelColorCombo( isAllowSetYLabelColor() );
			xLabelCombo = new LabelColorCombo( isAllowSetXLabelColor() );
			nameLabelCombo = new LabelColorCombo( isAllowSetNameLabelColor() );
			unitsLabelCombo = new LabelColorCombo( isAllowSetUnitsLabelColor() );
			Trace.this.addPropertyChangeListener( AllowSetYLabelColorProperty, yLabelCombo );
			Trace.this.addPropertyChangeListener( AllowSetXLabelColorProperty, xLabelCombo );
			Trace.this.addPropertyChangeListener( AllowSetNameLabelColorProperty, nameLabelCombo );
			Trace.this.addPropertyChangeListener( AllowSetUnitsLabelColorProperty, unitsLabelCombo );
			
			final GridBagConstraints con = new GridBagConstraints();
			con.gridx = 0;
			// -1 is GridBagConstraints.RELATIVE. Each add in a fixed column goes to that column's
			// next row, so the labels and the combos both occupy rows 0 to 3.
			con.gridy = -1;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 0.0;
			con.anchor = GridBagConstraints.EAST;
			con.fill = GridBagConstraints.VERTICAL;
			con.insets = new Insets( 0, 5, 0, 0 );
			this.add( new JLabel( "Y Labels" ), con );
			this.add( new JLabel( "X Labels" ), con );
			this.add( new JLabel( "Name Label" ), con );
			this.add( new JLabel( "Units Label" ), con );

			con.gridx = 1;
			con.weightx = 1.0;
			con.anchor = GridBagConstraints.WEST;
			con.insets = new Insets( 5, 5, 0, 5 );
			this.add( yLabelCombo, con );
			this.add( xLabelCombo, con );
			this.add( nameLabelCombo, con );
			this.add( unitsLabelCombo, con );

			con.gridx = 0;
			con.gridy = 4;
			con.gridwidth = 2;
			con.gridheight = 1;
			con.weightx = 0.0;
			con.weighty = 1.0;
			con.fill = GridBagConstraints.BOTH;
			con.insets = new Insets( 0, 0, 0, 0 );
			// An empty filler with all the vertical weight pushes rows 0 to 3 to the top.
			this.add( new JPanel(), con );
		}

		/**Trace Label Color Panel method initialize*/
		public void initialize() {
			savedYLabelColor = getYLabelColor();
			savedXLabelColor = getXLabelColor();
			savedNameLabelColor = getNameLabelColor();
			savedUnitsLabelColor = getUnitsLabelColor();
		}
		/**Trace Label color panel method reset*/
		public void reset() {
			yLabelCombo.setSelected( savedYLabelColor );
			xLabelCombo.setSelected( savedXLabelColor );
			nameLabelCombo.setSelected( savedNameLabelColor );
			unitsLabelCombo.setSelected( savedUnitsLabelColor );
		}
		/**Trace Label Color panel method apply*/
		public void apply() {
			setYLabelColor( yLabelCombo.getSelected() );
			setXLabelColor( xLabelCombo.getSelected() );
			setNameLabelColor( nameLabelCombo.getSelected() );
			setUnitsLabelColor( unitsLabelCombo.getSelected() );
		}

		/****Fields*/
		private final LabelColorCombo yLabelCombo, xLabelCombo,
		                nameLabelCombo, unitsLabelCombo;
		private LabelColor savedYLabelColor, savedXLabelColor,
		                   savedNameLabelColor, savedUnitsLabelColor;
		static final long serialVersionUID = -7118067359002163513L;
	}

	private class BeadIconButton extends JButton {

		public BeadIconButton() {
			super( "Icon ..." );
			setEnabled( isAllowSetMarkerIcon() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetMarkerIconProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetMarkerIcon() );
						}
					}
			);
			addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							showDialog();
						}
					}
			);
		}

		/**BeadIconButton showDialog*/
		private void showDialog() {
			if( chooser == null ) {
				chooser = new PlotIconChooser();
			}
			chooser.setSelected( selected );
			final JDialog dialog = PlotIconChooser.createDialog(
				                           this, "Bead Icon", true,
				                           chooser,
				                           new ActionListener() {

							public void actionPerformed( ActionEvent e ) {
								updateIcon( chooser.getSelected() );
								revalidate();
							}
						},
				                           null );
			dialog.setVisible( true );
			dialog.dispose();
		}

		private void updateIcon( PlotIcon icon ) {
			if( icon == null ) {
				setIcon( null );
			} else {
				setIcon( new ImageIcon( icon.getImage() ) );
			}
			selected = icon;
		}

		/**BeadIconButton save**/
		public void initialize() {
			saved = getMarkerIcon();
		}
		/**BeadIconButton Method reset*/
		public void reset() {
			updateIcon( saved );
		}
		/**Bead Icon button Method apply*/
		public void apply() {
			// A null pending icon clears the marker icon, and drawBead then draws no icon.
			setMarkerIcon( selected );
		}

		/****Fields*/
		private PlotIconChooser chooser = null;
		private PlotIcon saved, selected = null;
		static final long serialVersionUID = 4790392691123825084L;
	}

	private class BeadColorButton extends JButton {

		public BeadColorButton() {
			super( "Color ..." );
			setEnabled( isAllowSetMarkerColor() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetMarkerColorProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetMarkerColor() );
						}
					}
			);
			addActionListener( new ActionListener() {

						public void actionPerformed( ActionEvent e ) {
							showDialog();
						}
					}
			);
		}

		/**BeadColorButton showDialog*/
		private void showDialog() {
			if( chooser == null ) {
				chooser = new JColorChooser();
			}

			// The foreground carries the pending bead color until apply().
			chooser.setColor( getForeground() );

			final JDialog dialog = JColorChooser.createDialog(
				                           this, "Bead Color", true,
				                           chooser,
				                           new ActionListener() {

							public void actionPerformed( ActionEvent e ) {
								setForeground( chooser.getColor() );
								revalidate();
							}
						},
				                           null );

			dialog.setVisible( true );
			dialog.dispose();
		}

		/**BeadColorButton save method*/
		public void initialize() {
			saved = getMarkerColor();
		}
		/**BeadColorButton reset method*/
		public void reset() {
			setForeground( saved );
		}
		/**BeadColorButton apply method*/
		public void apply() {
			setMarkerColor( getForeground() );
		}

		/****Fields*/
		private JColorChooser chooser = null;
		private Color saved;
		static final long serialVersionUID = -83672439690599573L;
	}

	private class DBeadLineButton extends JCheckBox {

		public DBeadLineButton() {
			super( "Draw Line" );
			setEnabled( isAllowSetMarkerLine() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetMarkerLineProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetMarkerLine() );
						}
					}
			);
		}

		/**DBeadLineButton method initialize*/
		public void initialize() {
			saved = getMarkerLine();
		}
		/**DBeadLineButton method reset*/
		public void reset() {
			setSelected( saved );
		}
		/**DBeadLineButton method apply*/
		public void apply() {
			setMarkerLine( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = -8611638479932350335L;
	}

	private class BeadLineWidthPanel extends JPanel implements SwingConstants {

		public BeadLineWidthPanel( AbstractButton controller ) {
			this.controller = controller;

			setLayout( new GridBagLayout() );

			final GridBagConstraints con = new GridBagConstraints();
			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 1.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 0, 0, 0 );

			sliderLabel = new JLabel( "XXX" );
			sliderLabel.setHorizontalAlignment( JLabel.LEADING );
			add( sliderLabel, con );

			con.gridy = 1;
			slider = new JSlider( JSlider.HORIZONTAL, 0, 20, 0 );
			slider.setPaintTicks( true );
			slider.setPaintLabels( true );
			slider.setMajorTickSpacing( 2 );
			slider.setMinorTickSpacing( 1 );
			slider.setSnapToTicks( true );
			slider.addChangeListener( new ChangeListener() {

						public void stateChanged( ChangeEvent e ) {
							sliderLabel.setText( "Line Width: " + slider.getValue() );
						}
					}
			);
			add( slider, con );

			doEnable();

			Trace.this.addPropertyChangeListener( Trace.AllowSetMarkerWidthProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							doEnable();
						}
					}
			);

			controller.addItemListener( new ItemListener() {
				
						public void itemStateChanged( ItemEvent e ) {
							doEnable();
						}
					}
			);
		}

		/**D BeadLineWidthPanel method enables*/
		public void doEnable() {
			// The bead width can be edited only when the property may be set and Draw Line is
			// ticked.
			final boolean enabled = isAllowSetMarkerWidth() && controller.isSelected();
			slider.setEnabled( enabled );
			sliderLabel.setEnabled( enabled );
		}
		/**D BeadLineWidthPanel method initialize*/
		public void initialize() {
			// Truncated to a whole number within the slider's 0 to 20 range.
			saved = (int) getMarkerWidth();
		}
		/**D BeadLineWidthPanel method reset*/
		public void reset() {
			slider.setValue( saved );
			sliderLabel.setText( "Line Width: " + slider.getValue() );
		}
		/**D BeadLineWidthPanel method apply*/
		public void apply() {
			setMarkerWidth( slider.getValue() );
		}

		/****Fields*/
		private final AbstractButton controller;
		private final JSlider slider;
		private final JLabel sliderLabel;
		private int saved;
		final static long serialVersionUID = -2524901205041612979L;
	}

	private class ClusterEnableButton extends JCheckBox {

		public ClusterEnableButton() {
			super( "Enable" );
			setEnabled( isAllowSetCluster() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetClusterProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetCluster() );
						}
					}
			);
		}

		/**Cluster Button save method*/
		public void initialize() {
			saved = isCluster();
		}
		/**Cluster Button reset method*/
		public void reset() {
			setSelected( saved );
		}
		/**Cluster Button apply method*/
		public void apply() {
			setCluster( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = 836129809737150881L;
	}

	/**
	 * Edits clusterTolerance in tenths of a pixel. The cluster Enable box controls whether the
	 * slider is enabled.
	 */
	private class ClusterTolerancePanel extends JPanel implements SwingConstants {

		public ClusterTolerancePanel( AbstractButton controller ) {
			this.controller = controller;

			setLayout( new GridBagLayout() );

			final GridBagConstraints con = new GridBagConstraints();
			con.gridx = 0;
			con.gridy = 0;
			con.gridwidth = 1;
			con.gridheight = 1;
			con.weightx = 1.0;
			con.weighty = 1.0;
			con.anchor = GridBagConstraints.WEST;
			con.fill = GridBagConstraints.HORIZONTAL;
			con.insets = new Insets( 0, 0, 0, 0 );

			sliderLabel = new JLabel( "XXX" );
			sliderLabel.setHorizontalAlignment( JLabel.LEADING );
			add( sliderLabel, con );

			con.gridy = 1;
			// The slider counts tenths of a pixel: 0 to 100 stands for 0.0 to 10.0. A slider value
			// of 25 applies a tolerance of 2.5.
			slider = new JSlider( JSlider.HORIZONTAL, 0, 100, 0 );
			slider.setPaintTicks( true );
			slider.setPaintLabels( true );
			slider.setMajorTickSpacing( 20 );
			slider.setMinorTickSpacing( 10 );
			// Tick labels show the pixel value every 20 steps, so the labels read 0.0 to 10.0
			// instead of the raw 0 to 100.
			final Dictionary labelDictionary = new Hashtable();
			labelDictionary.put( new Integer( 0 ),
			                     new JLabel( "0.0" ) );
			labelDictionary.put( new Integer( 20 ),
			                     new JLabel( "2.0" ) );
			labelDictionary.put( new Integer( 40 ),
			                     new JLabel( "4.0" ) );
			labelDictionary.put( new Integer( 60 ),
			                     new JLabel( "6.0" ) );
			labelDictionary.put( new Integer( 80 ),
			                     new JLabel( "8.0" ) );
			labelDictionary.put( new Integer( 100 ),
			                     new JLabel( "10.0" ) );
			slider.setLabelTable( labelDictionary );
			slider.addChangeListener( new ChangeListener() {

						public void stateChanged( ChangeEvent e ) {
							sliderLabel.setText( "Tolerance: " + slider.getValue() / 10.0 + " Pixels" );
						}
					}
			);
			add( slider, con );

			doEnable();

			Trace.this.addPropertyChangeListener( Trace.AllowSetClusterToleranceProperty,
			                           new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							doEnable();
						}
					} );

			controller.addItemListener( new ItemListener() {
				
						public void itemStateChanged( ItemEvent e ) {
							doEnable();
						}
					}
			);
		}

		/**Cluster Tolerance panel method enable*/
		public void doEnable() {
			// Enabled only when this property may be set and the cluster checkbox is ticked. It is
			// re-evaluated on both kinds of change.
			final boolean enabled = isAllowSetClusterTolerance() && controller.isSelected();
			slider.setEnabled( enabled );
			sliderLabel.setEnabled( enabled );
		}
		/**Cluster Tolerance panel method initialize*/
		public void initialize() {
			// Truncates to whole tenths; for example, 1.25 becomes 12 and is applied back as 1.2.
			// Tolerances above 10.0 are held at the slider maximum of 100.
			saved = (int) ( getClusterTolerance() * 10 );
		}
		/**Cluster Tolerance panel method reset*/
		public void reset() {
			slider.setValue( saved );
			sliderLabel.setText( "Tolerance: " + ( slider.getValue() / 10.0 ) + " Pixels" );
		}
		/**Cluster Tolerance panel method apply*/
		public void apply() {
			setClusterTolerance( slider.getValue() / 10.0 );
		}

		/****Fields*/
		private final AbstractButton controller;
		private final JLabel sliderLabel;
		private final JSlider slider;
		private int saved;

		final static long serialVersionUID = 714686305944717898L;
	}

	private class LeftClipButton extends JCheckBox {

		public LeftClipButton() {
			super( "Left" );
			setEnabled( isAllowSetClipLeft() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetClipLeftProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetClipLeft() );
						}
					}
			);
		}

		/**left Clip button method initialize*/
		public void initialize() {
			saved = isClipLeft();
		}
		/**left Clip button method reset*/
		public void reset() {
			setSelected( saved );
		}
		/**left Clip button method apply*/
		public void apply() {
			setClipLeft( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = 7506833300487002206L;
	}

	private class RightClipButton extends JCheckBox {

		public RightClipButton() {
			super( "Right" );
			setEnabled( isAllowSetClipRight() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetClipRightProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetClipRight() );
						}
					}
			);
		}

		/**right Clip button initialize*/
		public void initialize() {
			saved = isClipRight();
		}
		/**right Clip button reset*/
		public void reset() {
			setSelected( saved );
		}
		/**right Clip button apply*/
		public void apply() {
			setClipRight( isSelected() );
		}

		private boolean saved;
		static final long serialVersionUID = 1541129899596326283L;
	}

	private class TopClipButton extends JCheckBox {

		public TopClipButton() {
			super( "Top" );
			setEnabled( isAllowSetClipTop() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetClipTopProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetClipTop() );
						}
					}
			);
		}

		/**Top Clip button initialize*/
		public void initialize() {
			saved = isClipTop();
		}
		/**Top Clip button reset*/
		public void reset() {
			setSelected( saved );
		}
		/**Top Clip button apply*/
		public void apply() {
			setClipTop( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = 2682279105437982576L;
	}

	private class BottomClipButton extends JCheckBox {

		public BottomClipButton() {
			super( "Bottom" );
			setEnabled( isAllowSetClipBottom() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetClipBottomProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetClipBottom() );
						}
					}
			);
		}

		/**Bottom Clip button initialize*/
		public void initialize() {
			saved = isClipBottom();
		}
		/**Bottom Clip button reset*/
		public void reset() {
			setSelected( saved );
		}
		/**Bottom Clip button apply*/
		public void apply() {
			setClipBottom( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = 8200567946363188445L;
	}

	private class Java2DButton extends JCheckBox {

		public Java2DButton() {
			super( "Use Java2D" );
			setEnabled( isAllowSetUseJava2D() );
			Trace.this.addPropertyChangeListener( Trace.AllowSetUseJava2DProperty, new PropertyChangeListener() {

						public void propertyChange( PropertyChangeEvent e ) {
							setEnabled( isAllowSetUseJava2D() );
						}
					}
			);
		}

		/**Java2D Button initialize*/
		public void initialize() {
			saved = isUseJava2D();
		}
		/**Java2D button reset*/
		public void reset() {
			setSelected( saved );
		}
		/**Java2D button apply*/
		public void apply() {
			setUseJava2D( isSelected() );
		}

		/****Fields*/
		private boolean saved;
		static final long serialVersionUID = -6297651073858275319L;
	}

	/**
	 * Thrown by a configuration panel when its values cannot be applied.
	 */
	private static class SetAbortException extends RuntimeException {

		/**
		 * Unchecked, so it passes through the panels' apply() methods, which declare no
		 * exceptions. It carries the panel so the dialog can select its tab, and a title for the
		 * error box.
		 */
		public SetAbortException( String message, String title, Component source ) {
			super( message );
			this.title = title;
			this.source = source;
		}

		/**
		 *	Return title info
		 */
		public String getTitle() {
			return title;
		}

		/**
		 *	Get the message.
		 */
		public String getMessage() {
			return super.getMessage();
		}

		/**
		 *  Return the source.
		 */
		public Component getSource() {
			return source;
		}

		/****Fields*/
		private final String title;
		private final Component source;
		static final long serialVersionUID = 2953480803794157395L;
	}
}
