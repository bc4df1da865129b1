package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * This class implements the line component of the drawning canvas. The line component is initially 
 * characterized by starting and end point, color, etc. The usage of the <code>LineComponent</code> 
 * on the surface dictates the use or more methods from inherent <code>ComponentBase</code> and
 * imlemetation of the methods as required.
 *
 */
public class 
LineComponent extends ComponentBase
{
    /** x-coordinate of the line end point. */
    public int    xEnd    = 0;
    /** y-coordinate of the line end point. */
    public int    yEnd    = 0;
    /** line width. */
    public float  lWidth  = (new BasicStroke()).getLineWidth();
    /** Component width component. */
    public int    width   = 0;
    /** Component height component. */
    public int    height  = 0;

    /**
     * Constructor accepts line start and end point and other standard arguments and sets the
     * component bounds.
     *
     * @param id the identifier of the component
     * @param xStart the x-coordinate of the line start point
     * @param yStart the y-coordinate of the line start point
     * @param xEnd the x-coordinate of the line end point
     * @param yEnd the y-coordinate of the line end point
     */
    public 
    LineComponent(String id, int xStart, int yStart, int xEnd, int yEnd, int[] scaling, AbstractAction action) 
    {
        super(id, xStart, yStart, scaling, action);

        this.xEnd = xEnd;
        this.yEnd = yEnd;

        setBounds();
    }

    /**
     * Method inherited from superclass (overwriting its method) and draws the line with given location 
     * parameters. This is helper method for the purpose of updating the component on two occaisions: when 
     * an update in the scaling instance variable occurs and when the bounds for the component change as a 
     * result of the drag over the surface. 
     *
     * @param g the graphical context used to paint the component
     * @param x the x-coordinate of the upper left corner of the resize rectangle (if any)
     * @param y the y-coordinate of the upper left corner of the resize rectangle (if any)
     */
    public void
    draw(Graphics g, int x, int y) 
    {
        Graphics2D     g2 = (Graphics2D)g;
        // The current stroke is saved here and put back after drawing, so the line width does not
        // leak into later painting.
        BasicStroke    s1 = (BasicStroke)g2.getStroke();

        // Green focus colour shows only when nothing is dragged. Any drag or resize draws in
        // black.
        g2.setColor(!isAnyDragged && hasFocus ? Color.green 
                                              : isAnyDragged ? Color.black
                                                             : color);
        g2.setStroke(new BasicStroke(lWidth));
        // A drag moves the whole line and keeps its direction. For start (10,10), end (50,30)
        // drawn at (20,15), the end is drawn at (60,35). A resize keeps the start and moves the
        // end to the cursor.
        if      (isDragged) g2.drawLine(x, y, xEnd+x-xStart, yEnd+y-yStart);
        else if (isResized) g2.drawLine(xStart, yStart, x, y);
        else                g2.drawLine(x, y, xEnd, yEnd );
        g2.setStroke(s1);

        isModified = false;
    }

    /** 
     * Helper method in use for in drawing the component -- it fetches the graphics context and calls the simple 
     * version of {@link #draw(Graphics,int,int) draw(Graphics,int,int)}  method which draws the line with given 
     * location parameters.
     *
     * @param g the graphical context used to paint the component
     */
    public void
    draw(Graphics g) 
    {
        if (g == null) return;
        draw(g, xStart, yStart);
    }

    /** 
     * Performs control function upon entering an element. Essentially, it fires ANY element change action.
     *
     * @param evt the mouse event that was generated when entering an element
     * @see ActionEvent
     * @see MouseEvent
     */
    public void         
    entered(MouseEvent evt) 
    {
        hasFocus = true;

        // Fire the entered action to receive TU focus and set it in the status line ...
        //
        action("Entered:" + id + ":" + focus(xStart + evt.getX()) + ":" + (xStart + evt.getX()));
    }

    /**
     * Method handles the release event on the component. The logic is straight forward: if anything dragged or
     * resized, modify component size accordingly.
     *
     * @param x the x-coordinate of the mouse release in the component coordinates used to finalize the drag & resize 
     * of the component
     * @param y the y-coordinate of the mouse release in the component coordinates used to finalize the drag & resize 
     * of the component
     * @see MouseEvent
     * @see Component#setBounds(int,int,int,int)
     */
    public void
    released(int x, int y) 
    {
        if (isAnyDragged) 
        {
            if (isDragged)      {
                int[] rect = align(xStart + x, yStart + y);
                // The end is shifted by the start's movement before xStart and yStart are
                // overwritten. The order matters because the old start is needed here.
                xEnd   = xEnd + rect[0] - xStart;
                yEnd   = yEnd + rect[1] - yStart;
                xStart = rect[0];
                yStart = rect[1];
            }
            else if (isResized) {  
                int[] rect = align(xStart +x, yStart +y);
                xEnd   = rect[0];
                yEnd   = rect[1];
            }
        }

        // The +2 size and -1 offset leave a 1-pixel margin, so a purely horizontal or vertical
        // line still has a nonzero width or height.
        width  = Math.abs(xEnd - xStart) +2;
        height = Math.abs(yEnd - yStart) +2;
        setBounds(Math.min(xStart,xEnd)-1, Math.min(yStart,yEnd)-1, width, height);
    }

    /**
     * Handles mouse pressed on the component (any button). In this method it handles component 
     * resize and drag flags based on the position of the mouse on the component.
     *
     * @param e the mouse event indication pressed action
     * @see MouseEvent
     */
    public void        
    pressed(MouseEvent e) 
    {
        int x = e.getX();
        int y = e.getY();

        // If the component is not engaged -- either drag or resize ...
        //
        if (!isDragged && !isResized) {
            int x1 = x;
            isDragged = isDragged(x1, y);
            isResized = !isDragged;
        }
    }

    /**
     * Helper method that determines whether a press at the given point starts a drag: it does when the
     * distance of the point from the component origin is at most half of the line length (or either
     * length is zero), otherwise the press resizes the line.
     *
     * @param x the x-coordinate to probe location for
     * @param y the y-coordinate to probe location for
     * @return true if a drag in the component is allowed, false -- otherwise
     */
    private boolean 
    isDragged(int x, int y) 
    {
        // a is the line length and b is the distance of the press from the component origin. For
        // length 100, a press at (30,40) gives b = 50 and a ratio of .5, so it drags. A
        // zero-length line or a press at the origin always drags.
        double a = Math.sqrt((yEnd - yStart) * (yEnd - yStart) + (xEnd - xStart) * (xEnd - xStart));
        double b = Math.sqrt(y*y + x*x);

        return b == 0 || a == 0 || b/a <= .5;
    }

    /**
     * Copies configuration from specified source to this component.
     *
     * @param src the parameter that has the source to copy from
     */
    public void
    copy(LineComponent src) 
    {
        copy((ComponentBase)src);
            
        // The copy keeps its own start point and takes the source's direction and length.
        xEnd   = src.xEnd + xStart - src.xStart;
        yEnd   = src.yEnd + yStart - src.yStart;
        lWidth = src.lWidth;
    }

    /**
     * Sets bounds for the component relative to parent coordinates, with a 1-pixel margin around
     * the line.
     */
    public void 
    setBounds() 
    {
        width  = Math.abs(xEnd - xStart) +2;
        height = Math.abs(yEnd - yStart) +2;
        setBounds(Math.min(xStart,xEnd)-1, Math.min(yStart,yEnd)-1, width, height);

        if (!"".equals(tip)) setToolTipText(tip);
        isModified = true;
    }
}
