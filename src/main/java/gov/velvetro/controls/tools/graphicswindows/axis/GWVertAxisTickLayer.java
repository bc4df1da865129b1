package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Draws and configures tick marks on a vertical axis.
 */
public class GWVertAxisTickLayer extends GWAxisTickLayer {
	
	protected GWVertAxisTickLayer(GraphicsWindow gw,GWAxisLayer axisLayer) {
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
		
	    // Cleared first, so dependent layers see null after any early return.
	    this.actualTickPositions = null;
		if(this.axisLayer==null) return;

		if(!this.writeTicks) return;
		if(this.nTicks<=0) return;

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
		double ymin = this.gw.getYPlotBottom();
		double ymax = this.gw.getYPlotTop();
				
		// use explicit tick positions if given, otherwise compute them
		if(this.tickPositions!=null) {
			// Explicit positions are used as given, without checking them against the plot range.
			this.actualTickPositions = this.tickPositions;	
		} else {
			this.actualTickPositions = computeTickPositions(
				this.nTicks,ymin,ymax,this.axisLayer.getScaleType(),this.axisLayer.getLogTickScaleType());
		}

		// Tick lengths are fractions of the plot width, negated on the right edge so the outside
		// part points away from the plot.
		double xScale = this.gw.getDxRight()-this.gw.getDxLeft();
		if(toptobottom==1) xScale = - xScale;
		double y1 = x - xScale * this.tickOutsideLength;
		double y2 = x + xScale * this.tickInsideLength;
		// Only the outside length extends the axis offset.
		this.axisLayer.updateMaxOffset(y1-x);
		for(int i=0; i<this.actualTickPositions.length; i++) {
			// The first and last ticks can each be suppressed. A single tick is both, so both
			// flags must allow it.
			if(i==0) {
				if(!this.drawBeginningTick) continue;
			}
			if(i==(this.actualTickPositions.length-1)) {
				if(!this.drawEndingTick) continue;
			}
			double ytick = this.actualTickPositions[i];
			double ydraw = this.gw.getDrawingY(ytick);
			Line2D.Double line = new Line2D.Double(y1,ydraw,y2,ydraw);
			GWLayer layer = new GWLayerShapeDC(line);
			this.addGWLayer(layer);
		}
		
		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
