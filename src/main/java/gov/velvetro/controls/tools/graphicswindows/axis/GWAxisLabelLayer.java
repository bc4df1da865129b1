package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.font.TextLayout;
import java.text.AttributedString;

/**
 * This layer contains the label (a text object providing naming and units)for an
 * axis of a <b>GraphicsWindow</b>.
 * <p>An axis label may be a plain string,  a styled string (i.e.: Subscripts).  The 
 * <b>GWAxisLabelLayer</b> supports these in the <i>setLabel()</i> methods.
 * The actual location of the label within the <b>GraphicsWindow</b> is dependent
 * upon the kind of axis.
 */
public class GWAxisLabelLayer extends GWLayers {

    /**
     * Reference to a <b>GraphicsWindow</b>
     */
    protected GraphicsWindow gw = null;
	
    /**
     * Reference to the parent <b>GWAxisLayer</b>
     */
    protected GWAxisLayer axisLayer = null;	
	
    /**
     * The text label as a <b>String</b>
     */
    protected String sLabel = null;
	
    /**
     * The labels drawn as styled strings using subscripts, etc.
     */
    protected AttributedString asLabel = null;
	
    /**
     * The text label as a <b>TextLayout</b>
     */
    protected TextLayout tlLabel = null;
		
    /**
     * Protected constructor used only internally by the <b>GraphicsWindow</b> object.
     *
     */
    protected GWAxisLabelLayer( GraphicsWindow gw, GWAxisLayer axisLayer ) {
    	// If either argument is null both references stay null, and the horizontal subclass then
    	// draws nothing for this label.
    	super();
    	if( gw == null )
    		return;
    	if( axisLayer == null )
    		return;
    	this.gw = gw;
    	this.axisLayer = axisLayer;
    }

    /**
     * Set the label as a <b>String</b>
     * @param sLabel The label
     */
    public void setLabel( String sLabel ) {
    	// Each setter leaves at most one of the three label forms non-null, so drawing never has
    	// two forms to choose from. Passing null clears the label.
    	this.sLabel = sLabel;
    	this.asLabel = null;
    	this.tlLabel = null;
    }	

    /**
     * Set the label as an <b>AttributedString</b>
     * @param asLabel The label
     */
    public void setLabel( AttributedString asLabel ) {
    	this.sLabel = null;
    	this.asLabel = asLabel;
    	this.tlLabel = null;
    }	

    /**
     * Set the label as a <b>TextLayout</b>
     * @param tlLabel The label
     */
    public void setLabel( TextLayout tlLabel ) {
    	this.sLabel = null;
    	this.asLabel = null;
    	this.tlLabel = tlLabel;
    }
    
}
