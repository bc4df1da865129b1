/*
 * Draws an oval shape that can be moved or resized with the mouse. pressed picks a gesture from
 * where the press lands: a press near the right or bottom edge starts a resize, and a press
 * anywhere else starts a move. While the gesture runs, draw shows the outline at the pointer.
 * released snaps the result with align and stores the new position or size. setBounds marks the
 * shape as modified, and the next draw clears that flag.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class OvalComponent extends ComponentBase {

	public int width = 0;
	public int height = 0;
	
	public OvalComponent (String id, int xP, int yP, int width, int height, AbstractAction action) {			
		super(id, xP, yP, action);
		this.width = width;
		this.height = height;
		setBounds();
	}
	public void draw(Graphics g, int xPixel, int yPixel) {		
		Graphics2D g2 = (Graphics2D) g;
		// While any shape is being dragged, outlines are drawn in black instead of the shape's own
		// color.
		g2.setColor(isAnyDragged ? Color.black : color);
		if (isDragged) {
			g2.drawOval(xPixel, yPixel, width, height);
		} else if (isResized) {
			// During a resize the outline runs from the fixed top-left corner to the pointer.
			g2.drawOval(xStart, yStart, xPixel - xStart, yPixel - yStart);
		} else if (isFilled) {
			g2.fillOval(xPixel, yPixel, width, height);
		} else {
			g2.drawOval(xPixel, yPixel, width, height);
		}		
		if (!isAnyDragged && hasFocus) {	
			g2.setColor(Color.green);
			// Focus is marked by two green outlines, the second one inset by one pixel on each
			// side.
			g2.drawOval(xPixel + 0, yPixel + 0, width - 0, height - 0);
			g2.drawOval(xPixel + 1, yPixel + 1, width - 2, height - 2);
		}
		isModified = false;
	}
	
	public void draw (Graphics g) {
		
		if (g == null) return;
		draw (g, xStart, yStart);
	}
	
	public void released (int xPixel, int yPixel) {
		
		if (isAnyDragged) {
			if (isDragged) {
				// The pointer coordinates are added to the current origin before align snaps them.
				int[] align = align(xStart + xPixel, yStart + yPixel);
				xStart = align[0];
				yStart = align[1];
				setLocation (xStart, yStart);
			} else if (isResized) {
				int[] align = align(xStart + xPixel, yStart + yPixel);
				// If the snapped edge falls on the origin, the old size is kept, so the shape
				// never gets a zero size. For example, with xStart 40, a snapped x of 100 gives
				// width 60, while a snapped x of 40 keeps the old width.
				width = (align[0] == xStart) ? width : align[0] - xStart;
				height = (align[1] == yStart) ? height : align[1] - yStart;
				setBounds (xStart, yStart, width, height);
			}
		}
	}
	public void pressed (MouseEvent e) {
		
		int xPixel = e.getX();
		int yPixel = e.getY();
		if (!isDragged && !isResized) {
			// The edge tolerance is 20% of the size, but never less than 2 pixels. For example,
			// width 50 gives tolW 10, so a press at x 45 (50 - 45 = 5, which is under 10) starts a
			// resize.
			int tolW = (int) Math.max((float) width * .2, 2);
			int tolH = (int) Math.max((float) height * .2, 2);			
			if ((width - xPixel) < tolW || (height - yPixel) < tolH) {
				isResized = true;
			} else {
				isDragged = true;
			}
		}
	}
	public void copy (OvalComponent comp) {
		
		copy ((ComponentBase) comp);
		width = comp.width;
		height = comp.height;
	}
	public void setBounds() {
		setBounds(xStart, yStart, width, height);
		// The tooltip is set only when tip is not empty.
		if (!"".equals(tip)) {
			setToolTipText (tip);
		}
		isModified = true;
	}
}
