package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

/**
 * GWLayer to draw an axis on the left or right hand side of the graphics window.
 */
public class GWVertAxisLayer extends GWAxisLayer {

	/**
	 * Creates the axis.
	 * @param gw - the GraphicsWindow.
	 */
	public GWVertAxisLayer(GraphicsWindow gw) {
		super(gw);
		if(gw==null) return;
		// Constructing the line layer sets this axis to position 0, the left edge. To move the
		// axis right, set the position after this constructor.
		this.axisLineLayer = new GWVertAxisLineLayer(gw,this);
		this.axisTickLayer = new GWVertAxisTickLayer(gw,this);
		this.axisMinorTickLayer = new GWVertAxisMinorTickLayer(gw,this);
		this.axisTickLabelLayer = new GWVertAxisTickLabelLayer(gw,this);
		this.axisLabelLayer = new GWVertAxisLabelLayer(gw,this);
	}

}
