package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * This class implements the machine rectangular component.
 *
 */
public class 
MachineComponent extends ComponentBase
{
    /** Component width component. */
    public int              width   = 0;
    /** Component height component. */
    public int              height  = 0;
    /** Element type; types from 3 on also display the event text. */
    private int             type    = 0;
    /** The event value of the element. */
    private int             event   = 0;
    /** The state value of the element. */
    private int             state   = 0;

    /** 
     * This flag if true means the cursor is positioned at arrow -- if the cursor is located over
     * none of arrows it means that cursor is either (a) not visible or (b) is at dragging or resizing position 
     * of the machine component.
     */
    private boolean hasArrowFocus = false;

    /**
     * Constructor accepts the upper left corner (in component coordinates) and other standard arguments.
     *
     * @param id the identifier of the component
     * @param xStart the x-coordinate of the upper left corner
     * @param yStart the y-coordinate of the upper left corner
     * @param type the type of the component
     * @param event the event value of the component
     * @param state the state value of the component
     * @param duration the duration of the component, used to compute its width
     * @param scaling the current drawing surface scaling facter
     * @param action the defualt action listener on the component wired to cntainer's main listener
     */
    public 
    MachineComponent(String id, int xStart, int yStart, int type, int event, int state, double duration, int[] scaling, AbstractAction action) 
    {
        super(id, xStart, yStart, scaling, action);

        this.type     = type;
        this.event    = event;
        this.state    = state;
        // The duration in seconds is turned into 15 Hz ticks, then into pixels, less three
        // x-scaling units. The height is ten y-scaling units, so scaling[1] = 2 gives 20 px.
        this.width    = mapTickToPixel(RuleEngine.times15hz(duration), 1)[0] - (scaling[0] * 3);
        this.height   = scaling[1] * 10;
    }

    /** 
     * Helper method in use for in drawing the component -- it fetches the graphics context and calls the simple 
     * version of {@link #draw(Graphics,int,int) draw(Graphics,int,int)}  method which draws the component with given 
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
     * Method inherited from superclass (overwriting its method) and draws the component with given location 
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
        Graphics2D g2 = (Graphics2D)g;

        g2.setColor(isAnyDragged ? Color.black 
                                 : color        );

        // While dragged, only the outline is drawn at the new spot. While resized, the outline
        // runs from the fixed corner to the cursor and is never smaller than 2 x 2.
        if      (isDragged) g2.drawRect(x, y, width, height);
        else if (isResized) g2.drawRect(xStart, yStart, Math.max(x - xStart, 2), Math.max(y - yStart, 2));
        else                drawElement(g, x, y);

        // Draw frame around it for component focus -- if any ...
        //
        if (!isAnyDragged && hasFocus) {
            g2.setColor(Color.green);
            // Two nested rectangles form a 2-pixel-thick focus frame.
            g2.drawRect(x + 0, y + 0, width - (0), height - (0));
            g2.drawRect(x + 1, y + 1, width - (2), height - (2));
        }

        isModified = false;
    }

    /**
     * Helper method used for drawning basic component element with its arrow.
     *
     * @param g the graphical context used to paint the component
     * @param x the x-coordinate of the upper left corner of the resize rectangle (if any)
     * @param y the y-coordinate of the upper left corner of the resize rectangle (if any)
     */
    private void
    drawElement(Graphics g, int x, int y)
    {
        Graphics2D g2 = (Graphics2D)g;

        // (1) Draw the element and (2) draw the directional event arrow and text (if necessary)
        //
        g2.fillRect(x, y, width, height);
        drawUpArrow(g, x, y + height, hasArrowFocus,  Color.black);
        // Only types 3 and up label the arrow. The event is shown in upper-case hex, so 42 reads
        // "2A".
        if (type >= 3) drawText(g, x, y + (4 * height / 5), Integer.toHexString(event).toUpperCase(), hasArrowFocus, Color.blue);
    }

    /** 
     * Performs control function upon entering an element: it takes focus if the component is focusable.
     *
     * @param evt the mouse event that was generated when entering an element
     * @see MouseEvent
     */
    public void         
    entered(MouseEvent evt) 
    {
        // Focus is taken only when the component is focusable.
        hasFocus = isFocusable;
    }

    /** 
     * Performs control function upon exiting an element.
     *
     * @param evt the mouse event generated when exiting an element
     * @see MouseEvent
     */
    public void         
    exited(MouseEvent evt) 
    {
        hasFocus = false;
        // A position of -1 lies left of the body for any xStart of 0 or more, so hasFocus ends
        // false.
        focus(-1);
    }

    /**
     * Handles mouse released on the component (any button). This method perforn fianliyation control
     * function on the released component: position fixing and size finalization.
     *
     * @param x the x-coordinate of the mouse release in component coordinates
     * @param y the y-coordinate of the mouse release in component coordinates
     */
    public void        
    released(int x, int y) 
    {
        if (isAnyDragged) 
        {
            if (isDraggable && isDragged) {
                int[] rect = align(xStart + x, yStart + y);
                xStart = rect[0];
                yStart = rect[1];

                setLocation(xStart, yStart);
            }
            else 
            if (isResizable && isResized) {               
                int[] rect = align(xStart + x, yStart + y);
                // If the release falls on the origin row or column, the old size is kept on that
                // axis. Each side is at least 2 px.
                width  = Math.max(rect[0] == xStart ? width  : rect[0] - xStart, 2);
                height = Math.max(rect[1] == yStart ? height : rect[1] - yStart, 2);
                setBounds(xStart, yStart, width, height);
            }
        }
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
            // The resize band is 20 percent of each side, at least 2 px. For width 100, a press at
            // x above 80 resizes; the same rule applies near the bottom edge.
            int delta  = (int)Math.max((float)width  * .2, 2);
            int delta1 = (int)Math.max((float)height * .2, 2);

            if (width - x  < delta || 
                height - y < delta1  ) isResized = true;
            else                       isDragged = true;
        }
    }

    /**
     * Copies configuration from specified souce to this component.
     *
     * @param src the parameter that has the source to copy from
     */
    public void
    copy(MachineComponent src) 
    {
        copy((ComponentBase)src);

        width  = src.width;
        height = src.height;
    }

    /**
     * Sets bounds for the component relative to parent coordinates.
     */
    public void 
    setBounds() 
    {
        setBounds(xStart, yStart, width, height);
        if (!"".equals(tip)) setToolTipText(tip);
        isModified = true;
    }

    /**
     * Calculates and sets focus over the arrow or the body of the component.
     *
     * @param pos the x position of the cursor
     * @return element under the arrow focus, empty string if none
     */
    public String 
    focus(int pos) 
    {       
        // Check the position of the cursor to be within a band around the left edge (the arrow).
        //
        int             delta        = (scaling[0] * 3) /2;
        // The arrow band is 3 x-scaling units wide and centred on the left edge. With scaling[0] =
        // 4, delta is 6 and the band is [xStart-6, xStart+6).
        hasArrowFocus                = pos >= xStart - delta && pos < xStart + delta;
        hasFocus         = pos >= xStart && pos <= xStart + width && isFocusable;
        
        return hasArrowFocus ? element() : "";
    }

    /**
     * Retrieves the element as a string in this format: "type+1,event(hex),".
     *
     * @return element situated under current position of the mouse
     */
    private
    String           element() 
    {
        // For example, type 2 with event 31 gives "3,1f,". The hex here is lower case, unlike the
        // drawn label.
        return (type + 1) + ","
                + Integer.toHexString(event) + ""
                + ",";
    }
}
