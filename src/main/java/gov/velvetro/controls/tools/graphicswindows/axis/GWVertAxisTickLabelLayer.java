/*
 * Builds the tick labels for a vertical axis and adds each one as a placed, optionally rotated
 * string layer for the parent drawLayer to paint. The tick positions come from the axis's tick
 * layer, so that layer must compute them first in the same pass. The label text is the first
 * non-null of plain strings, attributed strings or prebuilt TextLayouts, and otherwise numbers
 * formatted by getTickLabels. The labels are placed outside the axis's shared max offset, and the
 * offset is then raised by each label's reach so that the axis title clears them.
 */
package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class GWVertAxisTickLabelLayer extends GWAxisTickLabelLayer {

	protected GWVertAxisTickLabelLayer(GraphicsWindow gw,	GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;
	}

	@Override
	public void drawLayer(Graphics2D g2d, Boolean offscreen,
			AffineTransform aft, GraphicsWindow gw) {
		if(this.axisLayer==null) return;
		// writeTickLabels has three states: false hides the labels, null means the left edge only,
		// and true also allows the right edge.
		if(this.writeTickLabels!=null) {
			if(this.writeTickLabels==false) return;
		}
	    double[] tickPositions = this.axisLayer.getAxisTickLayer().getActualTickPositions();
	    if(tickPositions==null) return;
		// With no formatting character count and no supplied labels, there is nothing to write.
		if((this.ncharTickLabel<=0)&&(this.sTickLabels==null)&&
				(this.asTickLabels==null)&&(this.tlTickLabels==null)) return;
		
		double x = 0;
		int toptobottom = 0;
		// The rotation angle for rotated labels turns them to read from bottom to top.
		double xoff = -Math.PI/2.;
		// position 1 is the right edge; labels there are only written when explicitly enabled
		if(this.axisLayer.getPosition()!=1) {
			x = this.gw.getDxLeft();
			toptobottom = 0;
		} else {
			if(this.writeTickLabels==null) return;
			x = this.gw.getDxRight();
			toptobottom = 1;
		}
		Font font = g2d.getFont();
		FontRenderContext frc = g2d.getFontRenderContext();
		
		TextLayout[] tl_array;
		if(this.sTickLabels!=null) {
			tl_array = new TextLayout[this.sTickLabels.length];
			for(int i=0; i<this.sTickLabels.length; i++) {
				if(this.sTickLabels[i]==null) {
					tl_array[i] = null;
				} else if(this.sTickLabels[i].length()<=0) {
					tl_array[i] = null;
				} else {
					tl_array[i] = new TextLayout(this.sTickLabels[i],font,frc);
				}
			}
		} else if(this.asTickLabels!=null) {
			tl_array = new TextLayout[this.asTickLabels.length];
			for(int i=0; i<this.asTickLabels.length; i++) {
				if(this.asTickLabels[i]==null) {
					tl_array[i] = null;
				} else if(this.asTickLabels[i].getIterator().getEndIndex()<=0) {
					tl_array[i] = null;
				} else {
					tl_array[i] = new TextLayout(this.asTickLabels[i].getIterator(),frc);
				}
			}
		} else if(this.tlTickLabels!=null) {
			// Prebuilt layouts are used directly, and null entries in them are skipped.
			tl_array = this.tlTickLabels;
		} else {
			String[] str_array = getTickLabels(tickPositions,
					this.labelMode,this.ncharTickLabel,this.axisLayer.getScaleType());
			tl_array = new TextLayout[str_array.length];
			for(int i=0; i<str_array.length; i++) {
				// The formatted numbers are trimmed so that padding does not widen the measured
				// bounds.
				tl_array[i] = new TextLayout(str_array[i].trim(),font,frc);								
			}
		}		

		//find maxHeight
		double maxWidth = 0;
		double maxHeight = 0;
		for(int i=0; i<tl_array.length; i++) {
			if(tl_array[i]!=null) {
			    Rectangle2D b2d = tl_array[i].getBounds();
				double w = b2d.getWidth();
				if(w>maxWidth) {
					maxWidth = w;
				}
			    double h = b2d.getHeight();
			    if(h>maxHeight) {
			    	maxHeight = h;
			    }
			}
		}
		// The gap from the edge is 0.7 of the tallest label plus the existing offset; height 10
		// and offset 4 give 11.
		double offSet1 = 0.7*maxHeight + this.axisLayer.getMaxOffset();
		int n = tl_array.length;
		// Only as many labels as there are both ticks and labels get placed.
		if(tickPositions.length<n) n = tickPositions.length;
		for(int i=0; i<n; i++) {
			if(tl_array[i]==null) continue;
			// This gives the tick's drawing y, which is the coordinate each label is centred on.
			double pos = this.gw.getDrawingY(tickPositions[i]);
			double xc=0, yc=0;
			double end;
		    Rectangle2D bounds = tl_array[i].getBounds();
			if(toptobottom==1) {
				if(this.tickLabelRotate) {
					// On the right edge a rotated label's anchor sits one text height out, because
					// after the turn the height spans horizontally.
					xc = x + offSet1 + bounds.getHeight();
					yc = pos + bounds.getWidth()/2;
					end = xc;
				    xc = xc - bounds.getX();
				    yc = yc - (bounds.getY() + bounds.getHeight());
				} else {
				    // Unrotated labels on the right edge start at the gap and extend outward by
				    // their width.
				    xc = x + offSet1;
				    yc = pos + bounds.getHeight()/2;
				    end = xc + bounds.getWidth();
				    xc = xc  - bounds.getX();
				    yc = yc - (bounds.getY() + bounds.getHeight());
				}
			} else {
				if(this.tickLabelRotate) {
					// On the left edge a rotated label is anchored at the gap, and its reach
					// extends one text height further left.
					xc = x - offSet1;
					yc = pos + bounds.getWidth()/2;
					end = xc - bounds.getHeight();
					xc = xc - bounds.getX();
					yc = yc - (bounds.getY() + bounds.getHeight());
				} else {
					// Unrotated labels on the left edge are shifted left by their width so that
					// they end at the gap.
					xc = x - offSet1 - bounds.getWidth();
					yc = pos + bounds.getHeight()/2;
					end = xc;
					// Subtracting the bounds origin puts the glyph box's left and bottom at the
					// anchor, rather than the text baseline.
					xc = xc - bounds.getX();
					yc = yc - (bounds.getY() + bounds.getHeight());
				}
			}
		    // The signed reach from the edge is recorded: negative on the left and positive on the
		    // right.
		    this.axisLayer.updateMaxOffset(end-x);
			GWLayer layer = new GWLayerStringDC(tl_array[i],xc,yc);
			if(this.tickLabelRotate) {
				layer.rotate(xoff,xc,yc);
			}
			this.addGWLayer(layer);
		}

		// The parent class paints the layers added above.
		super.drawLayer(g2d, offscreen, aft, gw);
		
	}

}
