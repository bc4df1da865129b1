/*
 * Adds minor tick marks on a vertical axis as short horizontal segments, placed at explicit
 * positions or computed from the major ticks. It reads the major tick layer's current positions,
 * so that layer must draw first. It also records the outward reach of the ticks in the axis's
 * shared offset.
 */
package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

public class GWVertAxisMinorTickLayer extends GWAxisMinorTickLayer {

	protected GWVertAxisMinorTickLayer(GraphicsWindow gw,GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;
	}

	@Override
	public void drawLayer(Graphics2D g2d, Boolean offscreen, AffineTransform aft,
			GraphicsWindow gw) {

		if(this.axisLayer==null) return;
		// With neither a count nor explicit positions, there are no minor ticks to draw.
		if((this.nTicks<=0)&&(this.minorTickPositions==null)) return;

	    double[] tickPositions = this.axisLayer.getAxisTickLayer().getActualTickPositions();
	    if(tickPositions==null) return;
		
		double x;
		int toptobottom = 0;
		// position 1 is the right edge
		if(this.axisLayer.getPosition()!=1) {
			x = this.gw.getDxLeft();
			toptobottom = 0;
		} else {
			x = this.gw.getDxRight();
			toptobottom = 1;
		}
		// Tick lengths are fractions of the window width; for example, width 400 with outside
		// length 0.02 gives 8. The sign flips on the right edge so that outside points rightward.
		double xScale = this.gw.getDxRight()-this.gw.getDxLeft();
		if(toptobottom==1) xScale = - xScale;
		// Despite their names, y1 and y2 are x coordinates, for the outer and inner ends of each
		// mark.
		double y1 = x - xScale * this.tickOutsideLength;
		double y2 = x + xScale * this.tickInsideLength;
		this.axisLayer.updateMaxOffset(y1-x);
		double[] positions = null;
		if(this.minorTickPositions!=null) {
			positions = this.minorTickPositions;
		} else {
			positions = computeMinorTickPositions(tickPositions,
				this.nTicks,this.axisLayer.getScaleType(),this.axisLayer.getLogTickScaleType());
		}
	    for(int i=0; i<positions.length; i++) {
	        double ypos = this.gw.getDrawingY(positions[i]);
			Line2D.Double line = new Line2D.Double(y1,ypos,y2,ypos);
			this.addGWLayer(new GWLayerShapeDC(line));
		}
		
		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
