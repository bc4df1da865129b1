package gov.velvetro.controls.applications.fsm.client.components.input;

import gov.velvetro.controls.applications.fsm.client.components.BaseComponent;
import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Extends a JComponent to draw an Input message display.
 * <P>Extends BaseComponent</P>
 * @see FsmInputDisplay
 * @see BaseComponent
 */
public class InputComponent extends BaseComponent {

    /**
     * TEXT_HEIGHT is the height of the title strip at the top. The send button sits inside this
     * strip and the scroll pane starts just below it.
     */
    private final int  TEXT_HEIGHT    = 20;
    private final int  BUTTON_WIDTH   = 40;
    private final int  MIN_WIDTH      = 10;
    private final int  MIN_HEIGHT     = 10;
    
    private Color fore = Color.black;
    private Color back = Color.magenta;
    private Color dragColor = Color.blue;
    
    protected Color  borderColor = Color.gray;
    protected Stroke borderStroke;
    protected int    borderWidth  = 2;
    
    private FontMetrics fontMetrics;
    
    /**
     * Neither scrollbar is ever shown, so text beyond the visible area of the pane is not
     * reachable by scrolling.
     */
    private JScrollPane scroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    
    private JTextArea   area  = new JTextArea("");
    private JButton     send  = new JButton("*");
    
    private final FsmInputDisplay display;
    
    /**
     * Creates a new <code>InputComponent</code> instance.
     * @param mode specifies the display mode to use.
     * @param display the FsmInputDisplay that is used to draw the input component.
     * @param action the default response for a request.
     */
    public InputComponent(int mode,  FsmInputDisplay display, AbstractAction action) {
        this.mode       = mode;
        this.display    = display;
        this.isEditable = true;
        this.action     = action;
        this.id         = display.getID();
        setup();
    }

    private void setup() {
        // Positions this component and lays out the button and scroll pane from the display's
        // current geometry.
        setBounds();
        setPreferredSize(new Dimension(display.width(), display.height()));

        setFont(new Font("Sansserif", Font.PLAIN, 12));
        borderStroke = new BasicStroke(borderWidth);
        // Metrics are cached from the 12 point font set just above, so setFont must run first.
        // drawText relies on them.
        fontMetrics  = getFontMetrics(getFont());

        // A zero margin lets the "*" label fit the 40 pixel button.
        send.setMargin(new Insets(0, 0, 0, 0));
        send.setFont(new Font("Sansserif", Font.PLAIN, 8));
        send.setBackground(Color.green);
        send.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                // Pressing the button calls this class's action(), not the AbstractAction passed
                // to the constructor.
                action();
            }
        });

        scroll.setViewportView(area);
        area.setFont(getFont());

        // With no layout manager, children keep the absolute bounds given in setBounds().
        setLayout(null);
        add(send);
        add(scroll);
        revalidate();
        repaint();
    }
    
    /**
     * Returns the x position of the upper left corner of the requested InnerComponent.
     * @return x position.
     */
    public int getX() {
        return display.xStart();
    }
    
    /**
     * Returns the y position of the upper left corner of the requested InnerComponent.
     * @return y position.
     */
    public int getY() {
        return display.yStart();
    }
    
    /**
     * Draws the InnerComponent.
     * @param g the Graphics context used to render the inner component.
     */
    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // A null context casts to null, so nothing is drawn.
        if(g2 == null) {
            return;
        }
        fill(g2, back);
        drawBorder(g2, borderColor);
        drawText(g2, fore);
        
        send.repaint();
        area.repaint();
    }
    
    /**
     * Draws the border of the inner component as it is being dragged.
     * @param g is a Graphics context
     * @param x the x position of the mouse event.
     * @param y the y position of the mouse event.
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
            // The resize outline runs from the fixed origin to the mouse, at least 10 by 10. For
            // example, xStart 100 and mouse x 105 give width 10.
            draw(g2, display.xStart(), display.yStart(), Math.max(x-display.xStart(), MIN_WIDTH), Math.max(y-display.yStart(), MIN_HEIGHT));
        }
    }
    
    //Draw the border of the inner component using the Graphics2D context.
    private void draw(Graphics2D g2, int x, int y, int w, int h) {
        g2.draw3DRect(x, y, w, h, false);
    }
    
    /**
     * Fills the inner component using the Graphics2D context and the specified color.
     * @param g2 the Graphics2D context to use.
     * @param c the color of the inner component.
     */
    private void fill(Graphics2D g2, Color c) {
        g2.setColor(c);
        // Only the title strip is filled, leaving out the button column. For example, width 200
        // gives 200-40-2 = 158 pixels.
        g2.fill3DRect(display.xStart(), display.yStart(), display.width()-BUTTON_WIDTH-borderWidth,  TEXT_HEIGHT, false);
    }
    
    /**
     * Draws the border of the inner component using a specified color
     * @param g2 is the Graphics2D context.
     * @param c is the color use to drawn the border.
     */
    private void drawBorder(Graphics2D g2, Color c) {
        g2.setColor(c);
        g2.setStroke(borderStroke);
        // The stroke is centred on the path, so insetting by half its width keeps the whole border
        // inside the bounds. For example, width 200 draws at x+1 with width 198.
        g2.drawRect(display.xStart()+borderWidth/2, display.yStart()+borderWidth/2, display.width()-borderWidth, display.height()-borderWidth);
    }
    
    /**
     * Draws the text of the inner component using a specified color
     * @param g2 is the Graphics2D context
     * @param c is the color use to drawn the text.
     */
    private void drawText(Graphics2D g2, Color c) {
        g2.setColor(c);
        int baseline = fontMetrics.getHeight();
        // Centres one text line vertically in the title strip. With font height 15, startPos is
        // yStart+2 and the baseline is startPos+15-descent.
        int startPos = display.yStart()+(TEXT_HEIGHT-baseline)/2;
        int y        = startPos+baseline-fontMetrics.getDescent();
        int swidth   = fontMetrics.stringWidth(display.getID());
        // Centres the id horizontally in the part of the strip left of the button.
        int x        = display.xStart()+(display.width()-BUTTON_WIDTH-borderWidth-swidth)/2;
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
     * Moves or resizes the inner component when the mouse is released.
     * @param x is the x position of the mouse when released.
     * @param y is the y position of the mouse when released.
     */
    public void released(int x, int y) {
        if(isAnyDragged) {
	    if(isDragged) {
		// The release offset is added to the current origin, and the aligned point becomes the new
		// upper left corner.
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		display.setXstart(align[0]);
		display.setYstart(align[1]);
                setLocation(display.xStart(), display.yStart());
	    } else if(isResized) {
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		// If the aligned corner equals the origin, the old size is kept. Otherwise the size runs
		// from the origin to the corner, with at least 10 pixels. A release left of the origin
		// therefore yields 10.
		display.setWidth(Math.max(align[0] == display.xStart() ? display.width() : align[0] - display.xStart(), MIN_WIDTH));
		display.setHeight(Math.max(align[1] == display.yStart() ? display.height() : align[1] - display.yStart(), MIN_HEIGHT));
                // Re-lays out the button and scroll pane for the new size.
                setBounds();
                scroll.revalidate();
                scroll.repaint();
	    }
	}
	// The parent is repainted even without a drag, which erases any drag outline. The component
	// must already be added to a container.
	getParent().repaint();
    }
    
    /**
     * Set the bounds of the inner components.
     */
    public void setBounds() {
        setBounds(display.xStart(), display.yStart(), display.width(), display.height());

    //-- Button
        send.setBounds(display.width()-BUTTON_WIDTH-borderWidth, borderWidth, (BUTTON_WIDTH), (TEXT_HEIGHT-borderWidth));
    //-- Scroll Pane
        scroll.setBounds(borderWidth, TEXT_HEIGHT, display.width()-2*borderWidth, display.height()-TEXT_HEIGHT-borderWidth);
        area.setPreferredSize(new Dimension(display.width()-3*borderWidth, display.height()-TEXT_HEIGHT-2*borderWidth));
    }
    
    /**
     * Sends the text specified in the JTextArea when the send button has been pressed.
     */
    public void action() {
        try {
            // Surrounding whitespace is trimmed before sending, so blank input sends an empty
            // string.
            display.send(area.getText().trim());
        } catch(Exception exception) {}
    }
    
}
