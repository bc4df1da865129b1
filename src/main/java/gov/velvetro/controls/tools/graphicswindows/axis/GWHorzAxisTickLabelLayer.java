/*
 * Builds the tick labels for a horizontal axis and adds each one as a placed, optionally rotated
 * string layer, which the parent drawLayer then paints. The tick positions come from the axis's
 * tick layer, so that layer must compute them earlier in the same pass; if it has none, nothing is
 * drawn. The label text comes from the first non-null of plain strings, attributed strings or
 * prebuilt TextLayouts, and otherwise from getTickLabels formatting. The axis's shared max offset
 * is read to clear marks already drawn on that edge, then raised by each label's reach.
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

public class GWHorzAxisTickLabelLayer extends GWAxisTickLabelLayer {

	protected GWHorzAxisTickLabelLayer(GraphicsWindow gw,
			GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;

		
	}

	@Override
	public void drawLayer(Graphics2D g2d, Boolean offscreen, AffineTransform aft, GraphicsWindow gw) {
		if(this.axisLayer==null) return;
		// writeTickLabels has three states: false hides the labels, null applies the default
		// (bottom edge only), and true also allows the top edge.
		if(this.writeTickLabels!=null) {
			if(this.writeTickLabels==false) return;
		}
		double[] tickPositions = this.axisLayer.getAxisTickLayer().getActualTickPositions();
		if(tickPositions==null) return;
		// With no character count for formatting and no supplied labels, there is no text to draw.
		if((this.ncharTickLabel<=0)&&(this.sTickLabels==null)&&
				(this.asTickLabels==null)&&(this.tlTickLabels==null)) return;

		double top;
		double dyTop = 0;
		// A value of 1 stacks labels upward, away from the top edge; 0 stacks them downward from
		// the bottom edge.
		int toptobottom = 1;
		// position 1 is the top edge; labels there are only written when explicitly enabled
		if(this.axisLayer.getPosition()==1) {
			if(this.writeTickLabels==null) return;
			dyTop = this.gw.getDyTop();
			toptobottom = 1;
		} else {
			dyTop = this.gw.getDyBottom();
			toptobottom = 0;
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
			// Prebuilt layouts are used as given, and any null entries in them leave those ticks
			// unlabeled.
			tl_array = this.tlTickLabels;
		} else {
			String[] str_array = getTickLabels(tickPositions,
					this.labelMode,this.ncharTickLabel,this.axisLayer.getScaleType());
			tl_array = new TextLayout[str_array.length];
			for(int i=0; i<str_array.length; i++) {
				// The formatted numbers are trimmed so that padding does not widen the bounds used
				// for centring.
				tl_array[i] = new TextLayout(str_array[i].trim(),font,frc);								
			}
		}
		double maxWidth = 0;
		double maxHeight = 0;
		for(int i=0; i<tl_array.length; i++) {
			if(tl_array[i]!=null) {
				Rectangle2D bounds = tl_array[i].getBounds();
				double w = bounds.getWidth();
				if(w>maxWidth) {
					maxWidth = w;
				}
			    double h = bounds.getHeight();
			    if(h>maxHeight) {
			    	maxHeight = h;
			    }
			}
		}
		// The gap beyond the edge is 0.7 of the tallest label plus the offset already used; for
		// example, height 10 and offset 5 give 12.
		double offSet1 = 0.7*maxHeight + this.axisLayer.getMaxOffset();
		int n = tl_array.length;
		// Only the shorter of the two arrays is paired, so extra labels or extra ticks are
		// ignored.
		if(tickPositions.length<n) n = tickPositions.length;
		for(int i=0; i<n; i++) {
			if(tl_array[i]==null) continue;
			double pos = this.gw.getDrawingX(tickPositions[i]);
			double xc=0, yc=0;
		    Rectangle2D bounds = tl_array[i].getBounds();
			if(toptobottom==1) {
				if(this.tickLabelRotate) {
					// Once rotated, the label's width runs vertically, so half its height centres
					// it on the tick and top reaches up by its width.
					yc = dyTop - offSet1;
					xc = pos + bounds.getHeight()/2;
					top = yc - bounds.getWidth();
					// Subtracting the bounds origin puts the glyph box's left and bottom, rather
					// than the text baseline, at the anchor.
					xc = xc  - bounds.getX();
					yc = yc - (bounds.getY() + bounds.getHeight());
				} else {
				    yc = dyTop - offSet1;
				    xc = pos - bounds.getWidth()/2;
					top = yc - bounds.getHeight();
				    xc = xc  - bounds.getX();
				    yc = yc - (bounds.getY() + bounds.getHeight());
				}
			} else {
				if(this.tickLabelRotate) {
					// Below the bottom edge, the anchor drops by the rotated label's length so
					// that the text ends at the offset gap.
					yc = dyTop + offSet1 + bounds.getWidth();
					xc = pos + bounds.getHeight()/2;
					top = yc;
					xc = xc - bounds.getX();
					yc = yc - (bounds.getY() + bounds.getHeight());
				} else {
					yc = dyTop + offSet1 + bounds.getHeight();
					xc = pos - bounds.getWidth()/2;
					top = yc;
					xc = xc - bounds.getX();
					yc = yc - (bounds.getY() + bounds.getHeight());
				}
			}
		    // Records how far this label reaches from the edge, so that later layers such as the
		    // axis title sit beyond it.
		    this.axisLayer.updateMaxOffset(top-dyTop);
			GWLayer layer = new GWLayerStringDC(tl_array[i],xc,yc);
			if(this.tickLabelRotate) {
				// Turning by -π/2 about the anchor makes the text read from bottom to top.
				layer.rotate(-Math.PI/2., xc, yc);
			}
			this.addGWLayer(layer);
		}

		// The parent class paints the layers added above.
		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
