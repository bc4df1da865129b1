package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * This layer contains the axis to a <b>GraphicsWindow</b>.
 * <p>Both ticks and minor ticks are supported.  A single tick may be placed at the
 * beginning and another at the end of the axis.  The number of ticks along an
 * axis may vary from zero to something very large.
 * <p>This layer is the default layer for an axis.  However, it also acts as
 * the manager for the other axis layers as well (i.e.: <b>GWAxisLineLayer</b>,
 * <b>GWAxisTickLayer</b>, <b>GWAxisLabelLayer</b>).
 * <p>There are distinct subclasses for a vertical axis (<b>GWVertAxisLayer</b>)
 * and a horizontal axis (<b>GWHorzAxisLayer</b>) as well.
 * <p>There two types of axis, those with linear ticks and those with logrithmic
 * ticks.  Each has various ways to scale the labels.  The size (number of characters
 * per label) is controlled, as is the format (floating point or exponential).
 * @see GWAxisLineLayer
 * @see GWAxisTickLayer
 * @see GWAxisLabelLayer
 * @see GWVertAxisLayer
 * @see GWHorzAxisLayer
 */
public class GWAxisLayer extends GWLayers
{
	
    /**
     * Constant shared between the axis and other layers for the bottom value 
     * along an horizontal axis.
     */	
    public static final int BOTTOM = 0;

    /**
     * Constant shared between the axis and other layers for the top value along
     * a horizontal axis.
     */
    public static final int TOP = 1;

    /**
     * Constant shared between the axis and other layers for the left value along
     * a vertical axis.
     */
    public static final int LEFT = 0;

    /**
     * Constant shared between the axis and other layers for the right value along
     * a vertical axis.
     */
    public static final int RIGHT = 1;

    /**
     * Constant shared between the axis and other layers defining the scale type
     * for the axis as linear.
     */	
    public static final int LINEAR = 1;
	
    /**
     * Constant shared between the axis and other layers defining the scale type
     * for the axis as logrithmic.
     */	
    public static final int LOG = 2;
	
    /**
     * Constant shared between the axis and other layers defining the ticks for 
     * a logrithmic axis using a linear scale.
     */	
    public static final int LINEAR_IN_LOG = 1;
	
    /**
     * Constant shared between the axis and other layers defining the ticks for 
     * a logrithmic axis using an exponential scale.
     */	
    public static final int LINEAR_IN_EXP = 2;
   
    /**
     * The axis line layer associated with the axis.
     * @see GWAxisLineLayer
     */
    protected GWAxisLineLayer axisLineLayer = null;
	
    /**
     * The axis label layer associated with the axis.
     * @see GWAxisLabelLayer
     */
    protected GWAxisLabelLayer axisLabelLayer = null;
			
    /**
     * The axis tick layer associated with the axis.
     * @see GWAxisTickLayer
     */
    protected GWAxisTickLayer axisTickLayer = null;
	
    /**
     * The axis minor tick layer associated with the axis.
     * @see GWAxisMinorTickLayer
     */
    protected GWAxisMinorTickLayer axisMinorTickLayer = null;

    /**
     * The axis tick label layer associated with the axis.
     * @see GWAxisTickLabelLayer
     */
    protected GWAxisTickLabelLayer axisTickLabelLayer = null;	
	
    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
    
    /**
     * Position of the axis with top or bottom.
     * @see BOTTOM
     * @see TOP
     * @see LEFT
     * @see RIGHT
     */
    protected int position = 0;

    /**
     * Scale type of the axis, either linear or logrithmic.
     * @see LINEAR
     * @see LOG
     */
    protected int scaleType = LINEAR;	    
	
    /**
     * Type of tick scale of a logrithmic axis, either linear or exponential.
     */
    protected int logTickScaleType = GWAxisLayer.LOG;	
	
    /**
     * The maximum offset from the action plot area reserved for the present
     * drawing cycle.
     */
    protected double maxOffset = 0.;
	
	/**
     * Constructor
     */
	public GWAxisLayer( GraphicsWindow gw ) {
    	// With a null window the references stay null and subclasses create no child layers, so
    	// drawLayer adds nothing.
    	super();
    	if( gw == null )
    		return;
    	this.gw = gw;
	}
	
      /**
       * Get the axis line layer associated with the axis.
       * @return The axis line layer as a <b>GWAxisLineLayer</b>
       */
      public GWAxisLineLayer getAxisLineLayer() {
      	return( this.axisLineLayer );
      }

    /**
     * Get the axis tick layer associated with the axis.
     * @return The axis tick layer as a <b>GWAxisTickLayer</b>
     */
    public GWAxisTickLayer getAxisTickLayer() {
    	return( this.axisTickLayer );
    }

      /**
       * Get the axis minor tick layer associated with the axis.
       * @return The axis minor tick layer as a <b>GWAxisMinorTickLayer</b>
       */
      public GWAxisMinorTickLayer getAxisMinorTickLayer() {
      	return( this.axisMinorTickLayer );
      }

      /**
       * Get the axis label tick label layer associated with the axis.
       * @return The axis label layer as a <b>GWAxisTickLabelLayer</b>
       */
      public GWAxisTickLabelLayer getAxisTickLabelLayer() {
      	return( this.axisTickLabelLayer );
      }
		
      /**
       * Get the axis label layer associated with the axis.
       * @return The axis label layer as a <b>GWAxisLabelLayer</b>
       */
      public GWAxisLabelLayer getAxisLabelLayer() {
      	return( this.axisLabelLayer );
      }
	
          /**
           * Return the position of this axis relative to the center of the GraphicsWindow
           * @return The position of the axis (TOP, BOTTOM, LEFT, RIGHT)
           * @see #BOTTOM
           * @see #TOP
           * @see #LEFT
           * @see #RIGHT
           */
          public int getPosition() {
          	// The value is shared by both axis kinds: 0 is BOTTOM or LEFT, 1 is TOP or RIGHT.
          	return( position );
          }
												
              /**
               * Set the position of this  axis relative to the center of the GraphicsWindow
               * @param position The position of the axis (TOP, BOTTOM, LEFT, RIGHT)
               * @see #BOTTOM
               * @see #TOP
               * @see #LEFT
               * @see #RIGHT
               */
              public void setPosition( int position ) {
              	// The value is not range-checked. Horizontal layers treat anything other than TOP
              	// as the bottom edge.
              	this.position = position;
              }

              /**
               * Define the scale type for the axis, either linear or logrithmic
               * @param scaleType The scale type (LINEAR, LOG)
           	   * @see #LINEAR
           	   * @see #LOG              
               */
              public void setScaleType( int scaleType ) {
  				// Any value other than LOG, including 0 or a negative number, is stored as LINEAR.
  				// scaleType is therefore always LINEAR or LOG.
  				if( scaleType != LOG )
  					scaleType = LINEAR;
  				this.scaleType =  scaleType;              	
              }

              /**
               * Returns the scale type for the axis, either linear or logrithmic.
	           * @return The scale type (LINEAR, LOG)
               * @see #LINEAR
               * @see #LOG
               */
              public int getScaleType( ) {
              	return( scaleType );
              }

              /**
               * Define the tick scale type for a logrithmic axis, either linear or exponential.
	           * @param logTickScaleType The scale type (LINEAR_IN_LOG, LINEAR_IN_EXP)
               * @see #LINEAR_IN_LOG
               * @see #LINEAR_IN_EXP
               */              
              public void setLogTickScaleType( int logTickScaleType ) {
  				// Any value other than LINEAR_IN_LOG is stored as LINEAR_IN_EXP. LINEAR_IN_EXP and
  				// LOG share the value 2, so the default of LOG already means exponential ticks,
  				// and the tick layers test this field against LOG.
  				if( logTickScaleType != LINEAR_IN_LOG )
  					logTickScaleType = LINEAR_IN_EXP;
  				this.logTickScaleType =  logTickScaleType;
              }

              /**
               * Returns the tick scale type for a logrithmic axis, either linear or exponential.
	           * @return The scale type (LINEAR_IN_LOG, LINEAR_IN_EXP)
               * @see #LINEAR_IN_LOG
               * @see #LINEAR_IN_EXP
               */              
              public int getLogTickScaleType() {
              	return( logTickScaleType );
              }
												
              /**
               * Returns the maximum offset from the action plot area reserved for the present
               * drawing cycle.
               * @return The maximum offset from the action plot area
               */
              public double getMaxOffset() {
              	return( maxOffset );
              }
												
              /**
               * Updates the maximum offset from the action plot area reserved for the present
               * drawing cycle.
               * @param offset The offset from the plot area; its absolute value is used
               */
              public void updateMaxOffset( double offset ) {
              	// Only the magnitude counts, so callers may pass offsets measured up or down from
              	// the plot area. The largest seen this cycle is kept. For example, 8 then -32 then
              	// 12 leaves 32.
              	offset = Math.abs( offset );
              	if( offset > maxOffset )
              		maxOffset = offset;
              }
							
	/**
	 * Draw the layer.  Creates all of the axis defined and then manages them
	 * all.
	 * @param g2d The Graphics use to draw the image
	 * @param forExport If true, the image is to be saved to a file
     * @param at The <b>AffineTransform</b> in effect.
     * @param gw The <b>GraphicsWindow</b> being drawn.
	 */
	public void drawLayer( Graphics2D g2d, Boolean forExport,
						   AffineTransform at, GraphicsWindow gw ){

        		// This is reset at the start of each draw. Otherwise space reserved in an earlier
        		// cycle would push the label further out on every repaint.
        		this.maxOffset = 0.;
        		
        		// Children that are null, because the axis was built without a window, are
        		// skipped. The label layer reads maxOffset to place itself beyond the ticks, so it
        		// is added after the layers that reserve space.
        		if( axisLineLayer != null )
        			addGWLayer( axisLineLayer );
        		if( axisTickLayer != null )
        			addGWLayer( axisTickLayer );
        		if( axisMinorTickLayer != null )
        			addGWLayer( axisMinorTickLayer );
        		if( axisTickLabelLayer != null ) 
        			addGWLayer( axisTickLabelLayer );
        		if( axisLabelLayer != null )
        			addGWLayer( axisLabelLayer );

        // The children added above are drawn through the base layer.
        super.drawLayer( g2d, forExport, at, gw );
    }

}
