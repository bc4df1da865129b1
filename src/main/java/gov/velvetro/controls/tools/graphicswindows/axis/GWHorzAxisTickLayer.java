package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Draws and configures tick marks on a horizontal axis.
 */
public class GWHorzAxisTickLayer extends GWAxisTickLayer {

	protected GWHorzAxisTickLayer(GraphicsWindow gw,GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;
	}

	/**
	 * @param g2d - the graphics context
	 * @param offscreen - if true the graphics context is an offscreen image
	 * @param aft - display AffineTransform
	 * @param gw - the GraphicsWindow
	 */
	public void drawLayer(Graphics2D g2d, Boolean offscreen,
			AffineTransform aft,GraphicsWindow gw) {
		
		// Cleared before any early return, so the label and minor tick layers, which read these
		// positions, see null rather than stale values.
		this.actualTickPositions = null;
		
	    if(this.axisLayer==null) return;

		if(!this.writeTicks) return;
		if(this.nTicks<=0) return;

		double top;
		double dyTop = 0;
		int toptobottom = 1;
		// position 1 is the top edge
		if(this.axisLayer.getPosition()==1) {
			dyTop = this.gw.getDyTop();
			toptobottom = 1;
		} else {
			dyTop = this.gw.getDyBottom();
			toptobottom = 0;
		}
		double xmin = this.gw.getXPlotLeft();
		double xmax = this.gw.getXPlotRight();  

		// use explicit tick positions if given, otherwise compute them
		if(this.tickPositions!=null) {
			this.actualTickPositions = this.tickPositions;	
		} else {
			this.actualTickPositions = computeTickPositions(
				this.nTicks,xmin,xmax,this.axisLayer.getScaleType(),this.axisLayer.getLogTickScaleType());
		}
		
		// Tick lengths are fractions of the plot height. The sign is flipped on the top edge so
		// that the outside part points away from the plot on either edge. For example, with a
		// height of 200 and an outside length of 0.02, y1 lies 4 units from the edge.
		double yScale = this.gw.getDyTop()-this.gw.getDyBottom();
		if(toptobottom==1) yScale = - yScale;
		double y1 = dyTop - yScale * this.tickOutsideLength;
		double y2 = dyTop + yScale * this.tickInsideLength;
		// Only the outside part counts toward the axis offset.
		this.axisLayer.updateMaxOffset(y1-dyTop);
		for(int i=0; i<this.actualTickPositions.length; i++) {
			// With a single tick, index 0 is also the last, so both flags must allow it.
			if(i==0) {
				if(!this.drawBeginningTick) continue;
			}
			if(i==(this.actualTickPositions.length-1)) {
				if(!this.drawEndingTick) continue;
			}
			double xTick = this.actualTickPositions[i];
			double xDraw = this.gw.getDrawingX(xTick);
			Line2D.Double line = new Line2D.Double(xDraw,y1,xDraw,y2);
			GWLayer layer = new GWLayerShapeDC(line);
			this.addGWLayer(layer);
		}
		
		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
