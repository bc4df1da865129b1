package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;

/** 
 * This class implements drawing module (groups of rules combined into user-selected module) canvas. Most of the methods of ComponentBase are in 
 * used by this class, however the method draw() has to distinct implementations.
 *
 */
public class 
ModuleComponent extends ComponentBase
{
    /** Component width component. */
    public int                width     = 0;
    /** Component height component. */
    public int                height    = 0;
    /** The module associated with this component. */
    private ModuleDisplay     module    = null;
    /** Arrows vector reference, easy accesses ... */
    private Vector            arrows    = new Vector();

    /**
     * Sole constructor for module with specified relative referen coordinates, title and associated module.
     *
     * @param id the identifier of the component
     * @param xStart the x-coordinate of the upper left corner
     * @param yStart the y-coordinate of the upper left corner
     * @param module the module associated with this GUI element
     * @param scaling the current scaling factor of the drawing surface
     * @param action the default action listener for the UI element
     * @see RuleDisplay
     * @see ModuleDisplay
     */
    public 
    ModuleComponent(String id, int xStart, int yStart, ModuleDisplay module, int[] scaling, AbstractAction action) 
    {
        super(id, xStart, yStart, scaling, action);

        // The width comes from the module's total duration, turned into ticks and then pixels,
        // less three x-scaling units, the same way MachineComponent sizes an element.
        width    = mapTickToPixel(RuleEngine.times15hz(RuleEngine.getModuleWidth(module)), 1)[0] 
                        - (scaling[0] * 3);
        height   = scaling[1] * 10;

        this.module = module;
        setBounds();

        // This must run after module is assigned because it reads the module's elements.
        setupComponents();
        
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                moved(evt);
            }
        });
    }

    /**
     * Arrray of arrows on this module. The method calculates basic rule elements and time lines based on underlyn data model
     * (stored separately in the module reference) 
     */
    private void 
    setupComponents()
    {
        // elements is flat, with 6 values per entry: [0] rule, [1] and [3] the two channels, [4]
        // the split in seconds and [5] the repetition count. It must hold 6 * times.length values.
        double[] times    = RuleEngine.getModuleTimes(module.getElement());
        double[] elements = RuleEngine.getModuleElements(module.getElement());

        for (int i = 0; i < times.length; i++) {
            double    split = elements[(6 * i) + 4];
            int       reps  = (int)elements[(6 * i) + 5];
            String    time  = ""; 
            
            // Build the array of the arrows (time of arrow would be in pixel coordinates).
            //
            for (int j = 0; j < reps; j++) {
                // Repeat j is placed at the entry time plus j * split seconds in ticks. For split
                // 0.2 and reps 3 the offsets are times15hz(0), times15hz(0.2) and times15hz(0.4).
                int[] pix  = mapTickToPixel((int)times[i] + RuleEngine.times15hz((double)j * split), 1);
                // The string holds flag:pixel pairs, such as "false:12:false:40". The pixels are
                // relative to the component origin, with the same three-unit shift used for the
                // width.
                time       += j == 0 ? "false:"  + (pix[0] - (scaling[0] * 3))
                                     : ":false:" + (pix[0] - (scaling[0] * 3));
            }

            String[] arrow = {
                              (int)elements[(6 * i) + 0] + "" , 
                              (int)elements[(6 * i) + 1] + "" , 
                              (int)elements[(6 * i) + 3] + "" , 
                              time  
                              };     

            this.arrows.add(arrow);
        }
    }

    /** 
     * Helper method in use for in drawing the component -- it fetches the graphics context and calls the simple 
     * version of {@link #draw(Graphics,int,int) draw(Graphics,int,int)} method which draws the component with given location.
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
     * Method inherited from superclass (overwriting its method) and draws the module with given location 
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
        Graphics2D                    g2 = (Graphics2D)g;

        g2.setColor(isAnyDragged ? Color.black 
                                 : color         );

        if      (isDragged) g2.drawRect(x, y, width, height);
        else if (isResized) g2.drawRect(xStart, yStart, Math.max(x - xStart, 2), Math.max(y - yStart, 2));
        else 
        if      (isFilled)  drawModule(g, x, y);
        else                drawModule(g, x, y);

        // Draw frame around it for component focus -- if any ...
        //
        if (!isAnyDragged && hasFocus) {
            g2.setColor(Color.green);
            g2.drawRect(x + 0, y + 0, width - (0), height - (0));
            g2.drawRect(x + 1, y + 1, width - (2), height - (2));
        }

        isModified = false;
    }

    /**
     * Helper method used for drawing whole module.
     *
     * @param g the graphical context used to paint the component
     * @param x the x-coordinate of the upper left corner of the resize rectangle (if any)
     * @param y the y-coordinate of the upper left corner of the resize rectangle (if any)
     */
    private void
    drawModule(Graphics g, int x, int y)
    {
        Graphics2D    g2 = (Graphics2D)g;
        int          len = arrows.size();
        HashMap      map = new HashMap();

        g2.fillRect(x, y, width, height);

        // (1) Draw all arrows (entire module). (2) The groip of arrows -- elements may  share the same relative position.
        //
        for (int i = 0; i < len; i++) {
            String[] rule = (String[])arrows.get(i);

                   // From here rule holds the flag and pixel pairs. Even indexes are focus flags
                   // and odd indexes are pixel offsets.
                   rule   = rule[3].split(":");
            int    range  = rule.length / 2;

            for (int k = 0; k < range; k++) {
                int        p  = x + Integer.parseInt(rule[(2 * k) + 1]);
                drawUpArrow(g, p, y + height, Boolean.parseBoolean(rule[(2 * k) + 0]),
                            map.containsKey(p + "") ? Color.white : Color.black   );
                map.put(p + "", "found");
            }
        }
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
     * Performs control function upon exiting an element: it clears the focus and fires the exited action.
     *
     * @param evt the mouse event generated when exiting an element
     * @see ActionEvent
     * @see MouseEvent
     */
    public void         
    exited(MouseEvent evt) 
    {
        hasFocus = false;
        focus(-1);
        action("Exited:" + id);
    }

    /**
     * Handles mouse released on the module component (any button). This method perform finalization control
     * function on the released component: position fixing and size finalization.
     *
     * @param x the x-coordinate of the mouse release in component coordinates
     * @param y the y-coordinate of the mouse release in component coordinates
     * @see MouseEvent
     * @see Component#setBounds(int,int,int,int)
     */
    public void        
    released(int x, int y) 
    {
        if (isAnyDragged) 
        {
            if (isDraggable && isDragged) {
                int[] rect = align(xStart + x, yStart + y);
                xStart       = rect[0];
                yStart       = rect[1];

                setLocation(xStart, yStart);
            }
            else 
            if (isResizable && isResized) {
                int[] rect = align(xStart + x, yStart + y);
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
            int delta  = (int)Math.max((float)width  * .2, 2);
            int delta1 = (int)Math.max((float)height * .2, 2);

            // The resize band is 20 percent of each side, at least 2 px. A press elsewhere starts
            // a drag.
            if (width - x  < delta || 
                height - y < delta1  ) isResized = true;
            else                       isDragged = true;
        }
    }

    /** 
     * Handles mouse move over the component: it updates the arrow focus for the cursor position
     * and fires the moved action with the focused elements.
     *
     * @param evt the mouse event generated when moving over the component
     * @see ActionEvent
     * @see MouseEvent
     */
    public void 
    moved(MouseEvent evt)
    {       
         // The action carries the focused elements, which may be empty, and the absolute x of the
         // cursor.
         action("Moved:" + focus(xStart + evt.getX()) + ":" + (xStart + evt.getX()));
    }

    /**
     * Copies configuration from specified souce to this component.
     *
     * @param src the parameter that has the source to copy from
     */
    public void
    copy(RectangleComponent src) 
    {
        copy((ComponentBase)src);

        width  = src.width;
        height = src.height;
    }

    /**
     * Sets bounds for the component relative to parent coordinates. No buffer is allocated.
     */
    public void 
    setBounds() 
    {
        setBounds(xStart, yStart, width, height);
        if (!"".equals(tip)) setToolTipText(tip);
        isModified = true;
    }

    /**
     * Refreshes modules elements
     */
    public void 
    refresh()
    {
        this.arrows.clear();
        this.setupComponents();
    }

    /** 
     * Calculates and sets focus over the arrows or in the base coordnates 
     * of the component surface. The method compares within some band whether
     * the cursor is over an arrow and records the focus state of each arrow.
     * 
     * @param pos the position of the cursor
     * @return elements under focus, empty string if no foucus under current x position.
     */
    public String 
    focus(int pos) 
    {
        int    size = arrows.size();
        String elem = "";

        // Check the position of the cursor to be within a band around each arrow.
        //
        for(int i = 0; i < size; i++) {
            String     str1 = "";
            String[]   rule = (String[])arrows.get(i);
            String[]   arrowTimes = rule[3].split(":");

            int        range = arrowTimes.length / 2;

            for (int k = 0; k < range; k++) {
                // The focus flags are rewritten into rule[3] so the next drawModule highlights the
                // arrows under the cursor.
                int                     p = Integer.parseInt(arrowTimes[(2 * k) + 1]);
                int          delta        = (scaling[0] * 3) /2;
                boolean      isFocus      = pos >= p + xStart - delta && pos < p + xStart + delta;
                str1                     += k == 0 ? "" + isFocus + ":" + p : ":" + isFocus + ":" + p;

                // Several arrows can be under the band at once, and their texts are joined, for
                // example "1,a,3,b,".
                elem                     = isFocus ? elem + element(rule) : elem;                   
            }
                rule[3] = str1;
        }

        hasFocus = pos >= xStart && pos <= xStart + width;

        return elem;
    }

    /**
     * A subcall method for the above <code>focus(int)</code> method.
     *
     * @param arrow the reference to string representation of the arrow instruction
     * @see #focus(int)
     */
    private
    String           element(String[] arrow) 
    {
              int        rule = Integer.parseInt(arrow[0]);
        final int       chan1 = Integer.parseInt(arrow[1]);
        final int       chan2 = Integer.parseInt(arrow[2]);

        // The text has the form "rule+1,channel in hex,". For example, rule 0 with channel 26
        // gives "1,1a,".
        return "" + (rule + 1) + "," 
                + Integer.toHexString(chan1) + ""
                + "," ;
    }
}
