package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

/**
 * This <i>abstract</i> layer contains the minor ticks along the straight line part
 * of an axis. A tick is a small perpendicular line crossing the axis line.
 * <p>In addition to reserving space for the ticks, standard tick lengths may be
 * assigned.
 * <p>The <b>GWAxisLayer</b> functions as a manager for all the axis layers structures:
 * line, label, and ticks.
 * @see GWHorzAxisMinorTickLayer
 * @see GWVertAxisMinorTickLayer
 */
public class GWAxisMinorTickLayer extends GWLayers {

    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
	
    /**
     * Reference to the parent <b>GWAxisLayer</b>
     */
    protected GWAxisLayer axisLayer = null;	
	
    /**
     * The number of subticks for each interval (or segment) between axis ticks.
     */
    protected int nTicks = 0;
	
    /**
     * Length of minor tick in the plot area
     */
    protected double tickInsideLength = 0.02;
	
    /**
     * Length of minor tick outside plot area
     */	
    protected double tickOutsideLength = 0.;
	
    /**
     * The minor tick positions expressed as double(x,y) values along the
     * axis line.
     */	
    protected double[] minorTickPositions = null;

    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWAxisMinorTickLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	// If either argument is null both references stay null, and the horizontal subclass's
    	// drawLayer returns at once.
    	super();
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
    	this.gw = gw;
    	this.axisLayer = axisLayer;
    }

    /**
     * Set the number of ticks to be drawn for each interval (or segment)
     * between axis ticks.
     * @param nTicks The number of ticks drawn
     */
    public void setNTicks( int nTicks ) {
    	// This counts divisions per interval, not ticks. A value of 5 gives 4 minor ticks between
    	// each pair of major ticks. A value of 0 or less turns computed minor ticks off.
    	this.nTicks = nTicks;
    }	

    /**
     * Set the length of the tick drawn on the plot area side of the axis
     * line.
     * @param tickInsideLength The length of the tick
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
     * Set the minor ticks positions as explicit values over user world coordinates.
     * @param minorTickPositions The minor tick positions in user world (x,y) space
     */
    public void setMinorTickPositions( double[] minorTickPositions ) {
    	// Explicit positions take precedence over computed ones when drawing.
    	this.minorTickPositions = minorTickPositions;
    }	
							
        /**
         * Computes the minor ticks positions for the whole axis.
     	 * @param ticks The tick positions for the axis
     	 * @param nTicks The number of subdivisions per tick interval
     	 * @param scaleType The scaleType as an int (LINEAR, LOG)
     	 * @param logTickScaleType The log scaleType as an int (LINEAR_IN_LOG, LINEAR_IN_EXP)
         * @return The array of minor tick positions
         * @see GWAxisLayer#LINEAR
         * @see GWAxisLayer#LOG
         * @see GWAxisLayer#LINEAR_IN_LOG
         * @see GWAxisLayer#LINEAR_IN_EXP           
         */
        protected double[] computeMinorTickPositions( double[] ticks, int nTicks,
        										   int scaleType, int logTickScaleType ) {
    		double[] displayTicks = ticks;

			// Linear axis
			if( scaleType != GWAxisLayer.LOG || logTickScaleType != GWAxisLayer.LOG ) {
		    	// Every case except a log axis with exponential tick scale is split linearly. Each
		    	// interval yields nTicks-1 interior values. For example, ticks 0,10,20 with nTicks
		    	// 5 give 2,4,6,8,12,14,16,18, and nTicks of 1 gives an empty array.
		    	double[] minorTickPositions = new double[(ticks.length-1)*(nTicks-1)];
		    	int idx = 0;
		    	for( int i = 0; i < ticks.length - 1; i++ ) {
					double x1 = ticks[i];
					double x2 = ticks[i+1];
					double xSubTicks = ( x2 - x1 ) / (double) nTicks;
					for( int j = 0; j < nTicks - 1; j++ ) {
						minorTickPositions[idx] = x1 + (double) (j+1) * xSubTicks;
						idx++;
					}
				}
			        	
		    	return( minorTickPositions );
			}
			   				    						
			// Convert the ticks of a logrithmic axis with exponential tick scale
			// back to real values before subdividing them.
			if( scaleType == GWAxisLayer.LOG && logTickScaleType == GWAxisLayer.LOG ) {
				// This builds a new array, so the caller's tick array is left as given.
				displayTicks = new double[displayTicks.length];
				for( int i = 0; i < ticks.length; i++ )
					displayTicks[i] = Math.exp( ticks[i] );
			}
    
    		// Subdividing real values gives the usual log minor ticks. For example, real ticks 1
    		// and 10 with nTicks 9 give 2 through 9.
    		double[] minorTickPositions = new double[(displayTicks.length-1)*(nTicks-1)];
    		int idx = 0;
    		for( int i = 0; i < displayTicks.length - 1; i++ ) {
				double v1 = displayTicks[i];
				double v2 = displayTicks[i+1];
				double vSubTicks = ( v2 - v1 ) / (double) nTicks;
				for( int j = 0; j < nTicks - 1; j++ ) {
					minorTickPositions[idx] = v1 + (double) (j+1) * vSubTicks;
					idx++;
				}
			}
			
			// Now put it back into real log numbers and adjust the exponent so it
			// matches back up with a linear scale and will be displayed that way.
			if( scaleType == GWAxisLayer.LOG && logTickScaleType == GWAxisLayer.LOG ) {
				// The values are brought back to the exponent space the axis is drawn in. They lie
				// between two exp values, so they are positive and the log is defined.
				for( int i = 0; i < minorTickPositions.length; i++ )
					minorTickPositions[i] = Math.log( minorTickPositions[i] );
			}
		
			return( minorTickPositions );
        }

				            
}
