package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.font.TextLayout;
import java.text.AttributedString;

/**
 * This <i>abstract</i> layer contains text objects with the tick labels of an
 * axis.  Even though they are intended to be used with an axis, they may be
 * displayed anywhere in a <b>GraphicsWindow</b>.
 * <p>A tick label consists of rounded or truncated numeric value based on the
 * position of the label along the axis line.  To prevent label overlap, they
 * may be rotated.
 * <p>Both linear and logrithmic axes are supported.
 * <p>The labels for all axes may be displayed either as floating-point fixed
 * field labels (2000.098 or 0.001 etc.) or as exponentials (4e7 or 3e-5, etc.).
 * These choices are controlled with <b>LABEL_MODE</b> flag and
 * can be set using the <b>setLabelMode()</b> method.
 * <p>By default a single format is used for all ticks on this label.
 * @see GWHorzAxisTickLabelLayer
 * @see GWVertAxisTickLabelLayer
 */
public class GWAxisTickLabelLayer extends GWLayers {

	/**
	 * Any value other than these two that is passed to setLabelMode is stored as FLOAT.
	 */
	public static final int LABEL_MODE_FLOAT = 1;			// Default

    public static final int LABEL_MODE_EXP = 2;				

    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
	
    /**
     * Reference to the parent <b>GWAxisLayer</b>
     */
    protected GWAxisLayer axisLayer = null;	
	
	/**
	 * The tick labels as <b>Strings</b>.
	 */
    protected String[] sTickLabels = null;
	
		/**
		 * The tick labels drawn as styled strings using subscripts, etc.
		 */
      protected AttributedString[] asTickLabels = null;
	
		/**
		 * The text labels as TextLayouts so they are easy to scale and adjust.
		 */
      protected TextLayout[] tlTickLabels = null;
	  
		/**
		 * Are tick labels rotated?
		 */
      protected boolean tickLabelRotate = false;
			
		/**
		 * Should tick labels be written at all?
		 */
      protected Boolean writeTickLabels = null;

		/**
		 * How is the label drawn?
		 */
      protected int labelMode = LABEL_MODE_FLOAT;
	  
		/**
		 * Number of total characters used in a tick label.
		 */
		protected int ncharTickLabel = 5;
	  
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
	 * @param gw The parent <b>GraphicsWindow</b>
	 * @param axisLayer The parent <b>GWAxisLayer</b>	 
     */
    protected GWAxisTickLabelLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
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
             * Set the tick labels as an array of type <b>String</b>.
             * @param sTickLabels The tick labels.
             */
            public void setTickLabels( String[] sTickLabels ) {
            	// Each setter leaves at most one of the three label forms non-null, so only one
            	// form is ever in use.
            	this.sTickLabels = sTickLabels;
            	this.asTickLabels = null;
            	this.tlTickLabels = null;
            }

            /**
             * Set the tick labels as an array of type <b>AttributedString</b>.
             * @param asTickLabels The tick labels.
             */
            public void setTickLabels( AttributedString[] asTickLabels ) {
            	this.sTickLabels = null;
            	this.asTickLabels = asTickLabels;
            	this.tlTickLabels = null;
            }

            /**
             * Set the tick labels as an array of type <b>TextLayout</b>.
             * @param tlTickLabels The tick labels.
             */
            public void setTickLabels( TextLayout[] tlTickLabels ) {
            	this.sTickLabels = null;
            	this.asTickLabels = null;
            	this.tlTickLabels = tlTickLabels;
            }			

								    	
	    /**
		 * Set the label rotation mode for the tick labels.
		 * @param tickLabelRotate The rotation mode of the labels
		 */
		public void setTickLabelRotate( boolean tickLabelRotate ) {
			this.tickLabelRotate = tickLabelRotate;
		}

	    /**
		 * Set the label mode for the tick labels.
		 * @param labelMode Either FLOAT or EXP
		 */
		public void setLabelMode( int labelMode ) {
			if( labelMode != LABEL_MODE_FLOAT && labelMode != LABEL_MODE_EXP )
				labelMode = LABEL_MODE_FLOAT;
			this.labelMode = labelMode;
		}
										            
		/**
         * Defines if tick label is written at all for any tick
		 * @param writeTickLabels If false, tick labels are not written
		 */
		public void setWriteTickLabels( boolean writeTickLabels ) {
			// The field is boxed so it can stay null until set, which tells "never set" apart from
			// false.
			this.writeTickLabels = new Boolean( writeTickLabels );
		}
									
		/**
		 * Sets the number of characters to be used in displaying ticks.
		 * @param ncharTickLabel The number of total characters in a label.
		 */
		public void setNcharTickLabel( int ncharTickLabel ) {
			// The value is not checked. It is passed to the formatter as the total label width.
			this.ncharTickLabel = ncharTickLabel;
		}
				
			/**
			 * Returns the tick labels for a series of ticks.
			 * @param ticks The ticks values as an array of doubles.
			 * @param labelMode The label mode (LABEL_MODE_FLOAT, LABEL_MODE_EXP)
			 * @param ncharTickLabel The number of total characters in a label
			 * @param scaleType The scale type as an integer constant (LINEAR, LOG)
			 * @return The tick labels of type String[]
			 */
			protected String[] getTickLabels( double[] ticks, int labelMode,
											  int ncharTickLabel, int scaleType ) {

				// A null array gives null back, and an empty array gives an empty array.
				if( ticks == null )
					return( null );
												
				int nTicks = ticks.length;
				String[] tickLabels = new String[nTicks];

				for( int i = 0; i < nTicks; i++ ) {
					// On any LOG axis the tick is taken as an exponent, whatever the tick scale
					// type. A tick of ln(100) is labelled 100.
					double tick = ticks[i];
					//Convert back from an exponent is a real log value (not linear in log) 
					if( scaleType == GWAxisLayer.LOG )
						tick = Math.exp( tick );

					// Any mode other than EXP uses the floating-point formatter.
					if( labelMode == LABEL_MODE_EXP )
						tickLabels[i] = ClibNumericFormater.cve( tick, ncharTickLabel );
					else
						tickLabels[i] = ClibNumericFormater.cvg8( tick, ncharTickLabel );
				}

				return( tickLabels );
			};

				            
}
