/*
 * Places the title of a vertical axis, rotated to read from bottom to top and centred between the
 * window's top and bottom edges. The text is the first non-null of a plain string, an attributed
 * string or a prebuilt TextLayout. The title is set outside the offset already recorded on the
 * axis by the ticks and labels, and that offset is then extended by the title's own reach.
 */
package gov.velvetro.controls.tools.graphicswindows.axis;

import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class GWVertAxisLabelLayer extends GWAxisLabelLayer {

	protected GWVertAxisLabelLayer(GraphicsWindow gw, GWAxisLayer axisLayer) {
		super(gw, axisLayer);
		if(gw==null) return;
		if(axisLayer==null) return;
	}

	@Override
	public void drawLayer(Graphics2D g2d, Boolean offscreen, AffineTransform aft,
			GraphicsWindow gw) {
		if(this.axisLayer==null) return;
		TextLayout textLayout = null;
		if(this.sLabel!=null) {
			textLayout = new TextLayout(this.sLabel,g2d.getFont(),g2d.getFontRenderContext());
		} else if(this.asLabel!=null) {
			textLayout = new TextLayout(this.asLabel.getIterator(),g2d.getFontRenderContext());					
		} else if(this.tlLabel!=null) {
			textLayout = this.tlLabel;
		} 
		// When no label is set, nothing is added and the parent draw is skipped.
		if(textLayout==null) return;
		// position 1 is the right edge
		if(this.axisLayer.getPosition()==1) {
			Rectangle2D bounds = textLayout.getBounds();
			// This is the vertical anchor: the midpoint of the edges plus half the text width,
			// since rotation lays the width vertically; top 0, bottom 400 and width 100 give 250.
			double xcenter = 
				this.gw.getDyTop() + (this.gw.getDyBottom()-this.gw.getDyTop())/2 + bounds.getWidth()/2;
		    double end = this.axisLayer.getMaxOffset() + bounds.getHeight();
		    // On the right edge this totals DxRight plus the offset plus two text heights; 500, 30
		    // and 12 give 554.
		    end = this.gw.getDxRight() + bounds.getHeight() + end;
		    this.axisLayer.updateMaxOffset(end-this.gw.getDxRight());
		    end = end - bounds.getX();
		    xcenter = xcenter - (bounds.getY() + bounds.getHeight());
		    GWLayerStringDC layer = new GWLayerStringDC(textLayout,end,xcenter);
		    layer.rotate(-Math.PI/2, end, xcenter);
		    this.addGWLayer(layer);
		} else {
			Rectangle2D bounds = textLayout.getBounds();
			double xcenter = 
				this.gw.getDyTop() + (this.gw.getDyBottom()-this.gw.getDyTop())/2 + bounds.getWidth()/2;
			double end = this.axisLayer.getMaxOffset();
			// On the left edge, one text height and the stored offset are subtracted; DxLeft 80,
			// height 12 and offset 20 give 48.
			end = this.gw.getDxLeft() - bounds.getHeight() - end;
		    // The recorded reach extends one more text height past the anchor, to cover the
		    // rotated text.
		    this.axisLayer.updateMaxOffset(end-bounds.getHeight()-this.gw.getDxLeft());
		    end = end - bounds.getX();
		    xcenter = xcenter - (bounds.getY() + bounds.getHeight());
		    GWLayerStringDC layer = new GWLayerStringDC(textLayout,end,xcenter);
		    // The rotation about the anchor matches the one used on the right edge.
		    layer.rotate(-Math.PI/2, end, xcenter);
		    this.addGWLayer(layer);			
		}
		super.drawLayer(g2d, offscreen, aft, gw);
	}

}
