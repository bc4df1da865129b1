/*
 * Draws the line of a vertical axis as one segment from the bottom edge to the top edge, at the
 * right edge when the axis position is 1 and at the left edge otherwise.
 */
package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Draws the axis line on a vertical axis.
 */
public class GWVertAxisLineLayer extends GWAxisLineLayer {

	protected GWVertAxisLineLayer(GraphicsWindow gw, GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;
		// Building this layer sets the axis position to 0, so the axis starts on the left until
		// its position is changed.
		axisLayer.setPosition(0);
	}

	@Override
	public void drawLayer(Graphics2D g2d, Boolean offscreen, AffineTransform aft, GraphicsWindow gw) {
		double x = 0;
		// position 1 is the right edge
		if(this.axisLayer.getPosition()!=1) {
			x = gw.getDxLeft();
		} else {
			x = gw.getDxRight();
		}
		// The edges are read from the gw argument, not from the stored window field.
		double y1 = gw.getDyBottom();
		double y2 = gw.getDyTop();
		Line2D.Double line = new Line2D.Double(x,y1,x,y2);
		this.addGWLayer(new GWLayerShapeDC(line));

		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
