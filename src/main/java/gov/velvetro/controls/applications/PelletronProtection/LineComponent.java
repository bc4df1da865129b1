/*
 * A straight line from (xStart, yStart) to (xEnd, yEnd) that can be moved or stretched with the
 * mouse on the ComponentBase canvas. pressed picks a move or a resize from where the press lands,
 * draw paints the line in progress at the pointer, and released snaps the result through align.
 * Bounds are always the line's box padded by one pixel on each side.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class LineComponent extends ComponentBase {

    public int xEnd = 0;
    public int yEnd = 0;
    public float lWidth = (new BasicStroke()).getLineWidth();
    public int width = 0;
    public int height = 0;
  
    public LineComponent(String id, int xP, int yP, int xE, int yE, AbstractAction action) {
        super(id, xP, yP, action);
        xEnd = xE;
        yEnd = yE;
        setBounds();
    }
  
    public void draw(Graphics g, int xPixel, int yPixel) {
        Graphics2D g2 = (Graphics2D)g;
        BasicStroke stroke = (BasicStroke)g2.getStroke();
        // Green when focused and nothing is being dragged, black during any drag, and the
        // component's own color otherwise.
        g2.setColor((!isAnyDragged && hasFocus) ? Color.green : (isAnyDragged) ? Color.black : color);
        g2.setStroke(new BasicStroke(lWidth));
        // A move shifts both ends by the pointer offset; a resize keeps the start fixed and makes
        // the pointer the new end.
        if(isDragged)
            g2.drawLine(xPixel, yPixel, xEnd + xPixel - xStart, yEnd + yPixel - yStart);
        else if(isResized)
            g2.drawLine(xStart, yStart, xPixel, yPixel);
        else
            g2.drawLine(xPixel, yPixel, xEnd, yEnd);
        // Puts the caller's stroke back so later painting is unaffected.
        g2.setStroke(stroke);
        isModified = false;
    }
  
    public void draw(Graphics g) {
        if(g == null) return;
        draw(g, xStart, yStart);
    }
  
    public void released(int xPixel, int yPixel) {
        if(isAnyDragged) {
            if(isDragged) {
                // The pointer values are offsets from the start; the end moves by the same snapped
                // shift, so the line keeps its length and direction.
                int[] align = align(xStart + xPixel, yStart + yPixel);
                xEnd = xEnd + align[0] - xStart;
                yEnd = yEnd + align[1] - yStart;
                xStart = align[0];
                yStart = align[1];
            }
            else if(isResized) {
                int[] align = align(xStart + xPixel,  yStart + yPixel);
                xEnd = align[0];
                yEnd = align[1];
            }
        }
        // The padding keeps flat lines visible: (10,5) to (40,5) gives bounds (9, 4, 32, 2).
        width = Math.abs(xEnd - xStart) + 2;
        height = Math.abs(yEnd - yStart) + 2;
        setBounds(Math.min(xStart, xEnd) - 1,  Math.min(yStart, yEnd) - 1, width, height);
    }

    public void pressed(MouseEvent e) {
        int xPixel = e.getX();
        int yPixel = e.getY();

        if(!isDragged && !isResized) {
            isDragged = isDragged(xPixel, yPixel);
            isResized = !isDragged;
        }
    }
    
    /**
     * A press whose distance from the origin is at most half the line's length means move, and
     * anything farther means resize. A zero-length line or a press at the origin always moves.
     */
    private boolean isDragged(int x, int y)   {
        double len = Math.sqrt((yEnd - yStart) * (yEnd - yStart) + (xEnd - xStart) * (xEnd - xStart));
        double cal = Math.sqrt(y * y + x * x);
        return (cal == 0) || (len == 0) ? true : (cal  / len) <= 0.5;
    }
  
    /**
     * Keeps the source's end offset from its start, so the copy has the same shape at this
     * component's own start.
     */
    public void copy(LineComponent comp) {
        copy((ComponentBase)comp);
        xEnd = comp.xEnd + xStart - comp.xStart;
        yEnd = comp.yEnd + yStart - comp.yStart;
        lWidth = comp.lWidth;
    }

    public void setBounds() {
        width = Math.abs(xEnd - xStart) + 2;
        height = Math.abs(yEnd - yStart) + 2;
        setBounds(Math.min(xStart, xEnd) -  1,  Math.min(yStart, yEnd) -  1, width, height);
        if(!"".equals(tip)) setToolTipText(tip);
        isModified = true;
    }
}
