package gov.velvetro.controls.applications.fsm.client.components.output;

import gov.velvetro.controls.applications.fsm.client.components.BaseComponent;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Extends JComponent to draw a JTextArea using a FsmOutputDisplay.
 * <P>Extends BaseComponent</P>
 * @see BaseComponent
 * @see FsmOutputDisplay
 */
public class OutputComponent extends BaseComponent {
   
    private final int  TEXT_HEIGHT    = 20;
    private final int  MIN_WIDTH      = 10;
    private final int  MIN_HEIGHT     = 10;
    
    private Color fore      = Color.black;
    private Color back      = Color.magenta;
    private Color dragColor = Color.blue;
    
    protected Color  borderColor = Color.gray;
    protected Stroke borderStroke;
    protected int    borderWidth  = 2;
    
    private FontMetrics fontMetrics;
    
    /**
     * The vertical scrollbar appears only when the text is taller than the pane. The horizontal
     * scrollbar never appears.
     */
    private JScrollPane scroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    
    private JTextArea   area  = new JTextArea("");
    
    private final FsmOutputDisplay display;
    
    /**
     * Creates a new <code>OutputComponent</code> instance.
     * @param mode specifies the display mode to use.
     * @param display the FsmOutputDisplay instance used to draw the JTextArea.
     * @param action the default response for this component.
     */
    public OutputComponent(int mode,  FsmOutputDisplay display, AbstractAction action) {
        this.mode       = mode;
        this.display    = display;
        this.isEditable = true;
        this.action     = action;
        this.id         = display.getID();
        setup();
    }

    private void setup() {
        // This repeats the geometry of setBounds(), so the two must be kept in step.
        setBounds(display.xStart(), display.yStart(), display.width(), display.height());
        setPreferredSize(new Dimension(display.width(), display.height()));

        setFont(new Font("Sansserif", Font.PLAIN, 12));
        borderStroke = new BasicStroke(borderWidth);
        fontMetrics  = getFontMetrics(getFont());

        scroll.setViewportView(area);
        scroll.setBounds(borderWidth, TEXT_HEIGHT, display.width()-2*borderWidth, display.height()-TEXT_HEIGHT-borderWidth);
        area.setFont(getFont());

        setLayout(null);
        add(scroll);
        revalidate();
        repaint();
    }
    
    /**
     * Returns the x position of the upper left corner of the requested OuterComponent.
     * @return x position.
     */
    public int getX() {
        return display.xStart();
    }
    
    /**
     * Returns the y position of the upper left corner of the requested OuterComponent.
     * @return y position.
     */
    public int getY() {
        return display.yStart();
    }
    
    /**
     * Draws the OuterComponent.
     * @param g the Graphics context to draw to.
     */
    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        if(g2 == null) {
            return;
        }
        fill(g2, back);
        drawBorder(g2, borderColor);
        drawText(g2, fore);
//  Update the text here when it has changed
        String text = display.getDisplay();
        if(text == null) {
            text = "";
        }
        if(!text.equals(area.getText())) {
            area.setText(text);
        }
    }
    
    /**
     * Draws the border of the outer component as it is being dragged.
     * @param g is a Graphics context.
     * @param x the x cursor position.
     * @param y the y cursor position.
     */
    public void drag(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        if(g2 == null) {
            return;
        }
        g2.setColor(dragColor);
        if(isDragged) {
            draw(g2, x, y, display.width(), display.height());
        } else if(isResized) {
            draw(g2, display.xStart(), display.yStart(), Math.max(x-display.xStart(), MIN_WIDTH), Math.max(y-display.yStart(), MIN_HEIGHT));
        }
    }
    
    //Draw the border of the outer component using the Graphics2D context.
    private void draw(Graphics2D g2, int x, int y, int w, int h) {
        g2.draw3DRect(x, y, w, h, false);
    }
    
    //Fill the outer component using the Graphics2D context.
    private void fill(Graphics2D g2, Color c) {
        g2.setColor(c);
        // With no button, the title strip spans the full width.
        g2.fill3DRect(display.xStart(), display.yStart(), display.width(), TEXT_HEIGHT, false);
    }
    
    private void drawBorder(Graphics2D g2, Color c) {
        g2.setColor(c);
        g2.setStroke(borderStroke);
        g2.drawRect(display.xStart()+borderWidth/2, display.yStart()+borderWidth/2, display.width()-borderWidth, display.height()-borderWidth);
    }
    
    private void drawText(Graphics2D g2, Color c) {
        g2.setColor(c);
        int baseline = fontMetrics.getHeight();
        int startPos = display.yStart()+(TEXT_HEIGHT-baseline)/2;
        int y        = startPos+baseline-fontMetrics.getDescent();
        int swidth   = fontMetrics.stringWidth(display.getID());
        // Centres the id over the full component width.
        int x        = display.xStart()+(display.width()-swidth)/2;
        g2.drawString(display.getID(), x, y);
    }

     /**
     * Invoked when a mouse button is pressed on the inner component.
     * @param event a pressMouseEvent.
     */

    public void pressed(MouseEvent event) {
        pressed(event, display.width(), display.height());
    }
    
    /**
     * Moves or resizes the outer component when the mouse is released.
     * @param x is the x position of the mouse when released.
     * @param y is the y position of the mouse when released.
     */

     public void released(int x, int y) {
         if(isAnyDragged) {
	    if(isDragged) {
		// The release offset plus the origin, after align(), becomes the new upper left corner.
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		display.setXstart(align[0]);
		display.setYstart(align[1]);
                setLocation(display.xStart(), display.yStart());
	    } else if(isResized) {
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		// The old size is kept when the aligned corner equals the origin. Otherwise the size runs
		// from the origin to the corner, with at least 10 pixels.
		display.setWidth(Math.max(align[0] == display.xStart() ? display.width() : align[0] - display.xStart(), MIN_WIDTH));
		display.setHeight(Math.max(align[1] == display.yStart() ? display.height() : align[1] - display.yStart(), MIN_HEIGHT));
                setBounds();
	    }
        }
	// This repaints even when nothing was dragged, which clears outlines. It requires a parent
	// container.
	getParent().repaint();
    }
    
    /**
     * Set the bounds of the inner components.
     */

    public void setBounds() {
        setBounds(display.xStart(), display.yStart(), display.width(), display.height());
        // Scroll pane sits below the title strip and inside the border. For example, 200 by 100
        // gives 196 by 78 at (2, 20).
        scroll.setBounds(borderWidth, TEXT_HEIGHT, display.width()-2*borderWidth, display.height()-TEXT_HEIGHT-borderWidth);
        scroll.revalidate();
        scroll.repaint();
    }
}
