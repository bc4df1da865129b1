package gov.velvetro.controls.applications.fsm.client.components.state;

import gov.velvetro.controls.applications.fsm.client.components.BaseComponent;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Extends BaseComponent to render a FsmStateDisplay which represents 
 * the name of a state.
 * <P>Extends BaseComponent</P>
 * @see BaseComponent
 * @see FsmStateDisplay
 */
public class StateComponent extends BaseComponent {
    
    private final int  MIN_WIDTH      = 10;
    private final int  MIN_HEIGHT     = 10;
    
    private Color fore      = Color.black;
    private Color back      = Color.cyan;
    private Color dragColor = Color.blue;
    
    protected Color  borderColor = Color.black;
    protected Stroke borderStroke;
    protected int    borderWidth  = 2;
    
    private FontMetrics fontMetrics;
    
    /**
     * Created lazily by setupField, and discarded again whenever draw runs in mode 2.
     */
    private JTextField  field;
    
    private FsmStateDisplay     display;
    
    /**
     * Creates a new <code>StateComponent</code> instance.
     * @param mode specifies the display mode to use.
     * @param display the FsmStateDisplay instance used to draw the JTextField.
     * @param action default procedure that is attached to this JTextField.
     */
    public StateComponent(int mode,  FsmStateDisplay display, AbstractAction action) {
        this.mode        = mode;
        this.display     = display;
        this.isEditable  = true;
        this.isClickable = true;
        this.id          = display.getID();
        this.action      = action;
        setup();
    }

    private void setup() {
        setBounds();
        // Minimum, maximum and preferred sizes are fixed to the size at construction. A later
        // resize changes only the bounds.
        setMinimumSize(new Dimension(display.width(), display.height()));
        setMaximumSize(new Dimension(display.width(), display.height()));
        setPreferredSize(new Dimension(display.width(), display.height()));

        setFont(new Font("Sansserif", Font.PLAIN, 12));
        borderStroke = new BasicStroke(borderWidth);
        fontMetrics  = getFontMetrics(getFont());
    }
    
    /**
     * Returns the x position of the upper left corner of the requested StateComponent.
     * @return x (the upper left x corner)
     */
    
    public int getX() {
        return display.xStart();
    }
    
    /**
     * Returns the y position of the upper left corner of the requested StateComponent.
     * @return y (the upper left y corner)
     */
    
    public int getY() {
        return display.yStart();
    }
    
    /**
     * Paints the StateComponent.
     * @param g (the Graphics context)
     */
    public void paint(Graphics g) {
	// Replaces JComponent.paint entirely, so the border and children are not painted through the
	// superclass. drawField requests the field's repaint itself.
	draw(g);
    }

    /**
     * Draws the StateComponent.
     * @param g (the Graphics context)
     */
    public void draw(Graphics g) {
        if(g == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D)g;
//  Fill the component
        if(mode == 2) {
            if(field != null) {
                remove(field);
                field=null;
            }
	    fill(g2, back);
        } else {
	    // In other modes the name is edited in a text field placed over the box.
	    drawField(g2);
        }
//  Change color of border depending on error or current state in mode 2,
//  otherwise on whether it is an entrance or exit state, and then draw border
        drawBorder(g2,
                   (mode == 2) ? 
                       display.getErrorCode() != 0 ? Color.red : 
                       display.isCurrent() ? Color.green : borderColor :
                       display.isEntrance() ? Color.green : 
                       display.isExit() ? Color.red : borderColor);
        if(mode == 2) {
            // Text is drawn only in mode 2, because otherwise the field already shows the name.
            drawText(g2);
        }
    }
    
    /**
     * Draws the StateComponent as it is being dragged.
     * @param g (the Graphics context)
     * @param x the x position of the mouse event.
     * @param y the y position of the mouse event.
     */
    public void drag(Graphics g, int x, int y) {
        if(g == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(dragColor);
        if(isDragged) {
            // Each transition's line is previewed from the state's would-be centre to the centre
            // of its first connector. Transitions with no connectors are skipped.
            drawTransitions(g2, x, y);
            draw(g2, x, y, display.width(), display.height());
        } else if(isResized) {
            draw(g2, display.xStart(), display.yStart(), Math.max(x-display.xStart(), MIN_WIDTH), Math.max(y-display.yStart(), MIN_HEIGHT));
        }
    }
    
    //Draw the border of the StateComponent using a Graphics2D context.
    private void draw(Graphics2D g2, int x, int y, int w, int h) {
        g2.draw3DRect(x, y, w, h, false);
    }
    
    //Fill the StateComponent using the Graphics2D context.
    private void fill(Graphics2D g2, Color c) {
        g2.setColor(c);
        g2.fill3DRect(display.xStart(), display.yStart(), display.width(), display.height(), false);
    }
    
    /**
     * Draws the border of the StateComponent using a Graphics2D context.
     * @param g2 (the Graphics2D context)
     * @param c (the color of the border)
     */
    private void drawBorder(Graphics2D g2, Color c) {
        // bw equals borderWidth in every mode.
        int bw=(mode==1) ? 1*borderWidth : borderWidth;
        g2.setColor(c);
        g2.setStroke(borderStroke);
        g2.drawRect(display.xStart()+bw/2, display.yStart()+bw/2, display.width()-bw, display.height()-bw);
    }
    
    /**
     * Draws the text of the StateComponent using a Graphics2D context.
     * @param g2 (the Graphics2D context)
     */
    private void drawText(Graphics2D g2) {
        g2.setColor(fore);
        int baseline = fontMetrics.getHeight();
        // Centres the name vertically over the full height, not over a title strip.
        int startPos = display.yStart()+(display.height()-baseline)/2;
        int y        = startPos+baseline-fontMetrics.getDescent();
        int swidth   = fontMetrics.stringWidth(display.getName());
        int x        = display.xStart()+(display.width()-swidth)/2;
        g2.drawString(display.getName(), x, y);
    }
    
    /**
     * Draws the JTextField associated with this state.
     * @param g2 (the Graphics context)
     */
    private void drawField(Graphics2D g2) {
	setupField();
        field.setForeground(fore);
        field.setBackground(back);
        field.repaint();
    }
    
    private void setupField() {
	// The field is built once. Later calls only resize it to the current size.
	if(field == null) {
            field = new JTextField(display.getName());
            field.setFont(getFont());
            // The name carries the state id after "Field;".
            field.setName("Field;"+display.getID());
            field.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // Pressing Enter commits the trimmed field text as the state name.
                    setName();
		}
            });
	    field.addMouseListener(new MouseAdapter() {
 		public void mouseClicked(MouseEvent event) {
		    // Clicks on the field are forwarded so they act as clicks on the state itself.
		    clicked(event);
		}
            });
	    // Insets the field by the border width on every side. For example, 100 by 40 gives 96 by
	    // 36 at (2, 2).
	    field.setBounds(1*borderWidth, 1*borderWidth, display.width()-2*borderWidth, display.height()-2*borderWidth);
	    // Without a layout manager, the field keeps the bounds set above.
	    setLayout(null);
            add(field);
	} else {
	    field.setBounds(1*borderWidth, 1*borderWidth, display.width()-2*borderWidth, display.height()-2*borderWidth);
            field.revalidate();
            field.repaint();
	}
    }
        
    /**
     * Invoked when the callback function actionPerformed is issued by the JTextField. This occurs when you type
     * enter after you have set the name of the text field.
     */
    private void setName() {
	display.setName(field.getText().trim());
    }
    
    //Draw the transitions when dragging this StateComponent
    private void drawTransitions(Graphics2D g2, int x, int y) {
        int centerX = x+display.width()/2;
        int centerY = y+display.height()/2;
        Iterator myIterator, iterator;
        myIterator = display.getTransitions().iterator();
        while(myIterator.hasNext()) {
            iterator = ((FsmTransitionDisplay)myIterator.next()).getConnectors().iterator();
            if(iterator.hasNext()) {
                FsmConnectorDisplay connector = (FsmConnectorDisplay)iterator.next();
                g2.drawLine(centerX, centerY, connector.xStart()+connector.width()/2, connector.yStart()+connector.height()/2);
            }
        }
    }
    
    /**
     * Invoked when a mouse button is clicked on the inner component. If there exists an error
     * indication, a message will be displayed on a pop up window.
     * @param event a mouseClicked event.
     */
    public void clicked(MouseEvent event) {
        // Clears the drag flag so that release after a click does not move or resize the state.
        isAnyDragged = false;
	if(mode == 1 && isClickable) {
            // In mode 1, button 1 reports "LeftClicked:" plus the id. Any other button, including
            // the middle one, reports "RightClicked:".
            action((event.getButton() == MouseEvent.BUTTON1) ? "LeftClicked:"+id : "RightClicked:"+id);
	} else if(isClickable && event.getButton() == MouseEvent.BUTTON1 && display.getErrorCode() != 0) {
            // In other modes, a popup with the error text and code appears only on a button 1
            // click when the error code is nonzero.
            JOptionPane.showMessageDialog(this,
                                          display.getErrorText()+" : "+display.getErrorCode());
	}
    }
    
    /**
     * Invoked when a mouse button is pressed on the inner component.
     * @param event a mousePressed event.
     */
    public void pressed(MouseEvent event) {
        pressed(event, display.width(), display.height());
    }
    
    /**
     * Whenever a mouse is released, this method is invoked. This method adjusts this component's
     * (x and y)start positions if dragged or its width and height if resized.
     * @param x the x position that the mouse is released.
     * @param y the y position that the mouse is released.
     */
    public void released(int x, int y) {
	if(isAnyDragged) {
	    if(isDragged) {
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		display.setXstart(align[0]);
		display.setYstart(align[1]);
                setLocation(display.xStart(), display.yStart());
	    } else if(isResized) {
		int align[] = align(display.xStart()+x, display.yStart()+y); 
		display.setWidth(Math.max(align[0] == display.xStart() ? display.width() : align[0] - display.xStart(), MIN_WIDTH));
		display.setHeight(Math.max(align[1] == display.yStart() ? display.height() : align[1] - display.yStart(), MIN_HEIGHT));
                setBounds();
	    }
	}
	getParent().repaint();
    }
    
    /**
     * Set the bounds of the JTextField to the x and y start positions, width and height.
     */
    public void setBounds() {
        setBounds(display.xStart(), display.yStart(), display.width(), display.height());
        // In mode 1 the field is created or resized here. When this runs from setup, setFont has
        // not yet been called, so the field takes the font in effect at that point.
        if(mode == 1) {
	    setupField();
	}
    }
    
}
