package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

/**
 * This <i>abstract</i> layer contains the ticks along the straight line part
 * of an axis. A tick is a small perpendicular line crossing the axis line.
 * <p>In addition to reserving space for the ticks, standard tick lengths may be
 * assigned.
 * <p>The number of ticks to show along an axis may be specified.  The default number of ticks
 * along an axis line is 5 (yielding 6 if both the beginning and ending ticks are 
 * drawn).  Both can be turned off using the <b>setDrawBeginningTick()</b> and
 * setDrawEndingTick() methods or by setting the position explicitly using the
 * <b>setTickPositions()</b> method.
 * <p>The <b>GWAxisLayer</b> functions as a manager for all the axis layers structures:
 * line, label, and ticks.
 * @see GWHorzAxisTickLayer
 * @see GWVertAxisTickLayer
 */
public class GWAxisTickLayer extends GWLayers {

    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
	
    /**
     * Reference to the parent <b>GWAxisLayer</b>
     */
    protected GWAxisLayer axisLayer = null;	
	
    /**
     * The number of ticks to be drawn.
     */
    protected int nTicks = 5;
				
    /**
     * The tick positions as double (x,y) values along the axis line where they
     * are to be drawn.
     */
    protected double[] tickPositions = null;
	
    /**
     * Length of tick in the plot area
     */
    protected double tickInsideLength = 0.04;
	
    /**
     * Length of tick outside plot area
     */	
    protected double tickOutsideLength = 0.;

    /**
     * If true, ticks are actually written.
     */	
    protected boolean writeTicks = true;
	
    /**
     * If true, a tick is drawn at the very beginning of the axis line.
     */	
    protected boolean drawBeginningTick = false;
	
    /**
     * If true, a tick is drawn at the very end of the axis line.
     */	
    protected boolean drawEndingTick = true;
		
    /**
     * The actual tick for the axis as returned by the method
     * <i>computeTickPositions</i>.
     */	
    protected double[] actualTickPositions = null;
	
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWAxisTickLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	// If either argument is null both references stay null.
    	super();
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
    	this.gw = gw;
    	this.axisLayer = axisLayer;
    }

    /**
     * Set the number of ticks to be drawn along the whole axis.
     * @param nTicks The number of ticks
     */
    public void setNTicks( int nTicks ) {
    	// This is the number of divisions. Computed positions include both ends, so 5 gives 6
    	// values.
    	this.nTicks = nTicks;
    }

    /**
     * Returns the number to be drawn along the whole axis.
     * @return The number of divisions
     */
    public int getNTicks() {
    	return( this.nTicks );
    }
    
    /**
     * Defines if a tick is drawn at the beginning of the axis.
     * @param drawBeginningTick If true, a tick is drawn
     */
    public void setDrawBeginningTick( boolean drawBeginningTick ) {
    	this.drawBeginningTick = drawBeginningTick;
    }
            
    /**
     * Defines if a tick is drawn at the end of the axis.
     * @param drawEndingTick If true, a tick is drawn
     */
	 public void setDrawEndingTick( boolean drawEndingTick ) {
    	this.drawEndingTick = drawEndingTick;
    }
							
    /**
     * Set the ticks positions as explicit values over user world coordinates.
     * <p>This method should only be used if you are constructing the ticks
     * explicitly. <i>setNTicks()</i> should not be used, nor should
     * <i>setDrawBeginningTick()</i> or <i>setDrawEndingTick()</i>.
     * <p>Both the beginning tick and the ending tick are assumed to be drawn,
     * as well as the defined ticks.
     * @param tickPositions The tick positions in user world (x,y) space
     */
    public void setTickPositions( double[] tickPositions ) {
    	// nTicks becomes the segment count, so 6 explicit positions give 5, and both end ticks are
    	// switched on. A null array is stored but leaves nTicks and the end flags as they were.
    	this.tickPositions = tickPositions;
		if( tickPositions != null ) {
			this.nTicks = this.tickPositions.length - 1;
			this.drawBeginningTick = true;
			this.drawEndingTick = true;
		}
    }
			    		
    /**
     * Set the length of the tick drawn on the plot area side of the axis
     * line.
     * @param tickInsideLength The length of the tick in distance
     */
    public void setTickInsideLength( double tickInsideLength ) {
    	this.tickInsideLength = tickInsideLength;
    }	

    /**
     * Set the length of the tick drawn on the outside part of the axis line.
     * @param tickOutsideLength The length of the tick in distance
     */
    public void setTickOutsideLength( double tickOutsideLength ) {
    	this.tickOutsideLength = tickOutsideLength;
    }	

	    /**
		 * Defines that tick positions are written along the axis.
	     * @param writeTicks If true, ticks are written
		 */
		public void setWriteTicks( boolean writeTicks ) {
			this.writeTicks = writeTicks;
		}
    	
    /**
     * Computes the tick to be written along an axis.
	 * @param nTicks The number of divisions (or segments) along the axis line
	 * @param x1 The beginning of the axis
	 * @param x2 The end of the axis
	 * @param scaleType The scaleType as an int (LINEAR, LOG)
	 * @param logTickScaleType The log scaleType as an int (LINEAR_IN_LOG, LINEAR_IN_EXP)
	 * @return The tick positions, or null if nTicks is not positive
     * @see GWAxisLayer#LINEAR
     * @see GWAxisLayer#LOG
     * @see GWAxisLayer#LINEAR_IN_LOG
     * @see GWAxisLayer#LINEAR_IN_EXP    
     */
    protected double[] computeTickPositions( int nTicks, double x1, double x2,
    					    				 int scaleType, int logTickScaleType ) {
        
        // Zero or negative divisions give null, which callers must handle.
        if( nTicks <= 0 )
        	return( null );
    	
    	// The array holds both end points, nTicks+1 values. For example, nTicks 5 from 0 to 10
    	// gives 0,2,4,6,8,10.
    	double[] displayTicks = new double[nTicks+1];
    	
    	// Convert back from an exponent is a real log value (not linear in log) 
    	// to display correctly on a graphics window.
    	if( scaleType == GWAxisLayer.LOG && logTickScaleType == GWAxisLayer.LOG ) {
			// The end points are taken as exponents. For example, 0 and ln 10 become 1 and 10, and
			// nTicks 3 then gives 1,4,7,10. So major ticks are evenly spaced in real value, not in
			// exponent.
			x1 = Math.exp( x1 );
			x2 = Math.exp( x2 );
		}
    
    	double divisionLength = (x2 - x1)/(double) nTicks;
    	// Values are built by repeated addition, so the last one may differ from x2 by rounding.
    	double currentPosition = x1;
    	for( int i = 0; i <= nTicks; i++ ) {
            displayTicks[i] = currentPosition;
			currentPosition += divisionLength;
        }
			    	
    	// Put it back into real log scale and adjust the exponent so it
		// matches back up with a linear scale
		if( scaleType == GWAxisLayer.LOG && logTickScaleType == GWAxisLayer.LOG ) {
			// Both end points are positive after exp and every value lies between them, so the log
			// is defined.
			for( int i = 0; i < displayTicks.length; i++ )
				displayTicks[i] = Math.log( displayTicks[i] );
		}
    
    	return( displayTicks );
    }
	
	/**
	 * Return the tick positions computed by this layer so that other axis
	 * layers can use them.
	 * @return The actual tick positions
	 */
	protected double[] getActualTickPositions() {
		return( actualTickPositions );
	}
	
}
