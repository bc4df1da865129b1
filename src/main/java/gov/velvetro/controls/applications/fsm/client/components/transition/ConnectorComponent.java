/*
 * Draws a connector box whose position and size live in an FsmConnectorDisplay, and lets the user
 * drag it to a new spot. Swing calls paint, which fills the box and draws an inset border. While a
 * drag is in progress, drag draws a preview box plus two lines through its centre to the display's
 * from and to points. On release the new position is written back into the display, the component
 * is moved and the parent is repainted.
 */
package gov.velvetro.controls.applications.fsm.client.components.transition;

import gov.velvetro.controls.applications.fsm.client.components.BaseComponent;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class ConnectorComponent extends BaseComponent
{
	private Color           back        = Color.lightGray;
	private Color           dragColor   = Color.blue;
	protected Color         borderColor = Color.black;
	/**
	 * Built once in setup from borderWidth, so changing borderWidth later moves the border inset
	 * in drawBorder but not the stroke width.
	 */
	protected Stroke        borderStroke;
	protected int           borderWidth = 2;

	private final FsmConnectorDisplay display;

	public ConnectorComponent(int mode, FsmConnectorDisplay display, AbstractAction action)
	{
		super();
		this.mode = mode;
		this.display = display;
		this.isEditable = true;
		this.action = action;
		// The component takes the display's ID so both are identified by the same value.
		this.id = display.getID();
		setup();
	}

	private void setup()
	{
		setBounds();
		// Minimum, maximum and preferred sizes are all the display's size, so a layout manager
		// that honours them keeps the box at that size.
		setMinimumSize(new Dimension(display.width(), display.height()));
		setMaximumSize(new Dimension(display.width(), display.height()));
		setPreferredSize(new Dimension(display.width(), display.height()));

		this.borderStroke = new BasicStroke(borderWidth);
	}

	/**
	 * Reports the display's coordinates instead of the location Swing stores, so the display stays
	 * the source of the position.
	 */
	@Override
	public int getX()
	{
		return display.xStart();
	}

	@Override
	public int getY()
	{
		return display.yStart();
	}
	
	public void paint(Graphics graphics)
	{
		draw(graphics);
	}

	public void draw(Graphics graphics)
	{
		if (graphics==null) return;

		Graphics2D g=(Graphics2D) graphics;

		// The fill comes first so that the border is painted on top of it.
		fill(g, back);

		drawBorder(g, borderColor);
	}

	@Override
	public void drag(Graphics graphics, int x, int y)
	{
		if (graphics==null) return;

		Graphics2D g=(Graphics2D) graphics;
		g.setColor(dragColor);

		// Nothing is drawn unless this component is the one being dragged.
		if(isDragged)
		{
			drawTransitions(g, x,y);
			draw(g, x, y, display.width(), display.height());
		}
	}

	private void draw(Graphics2D g, int x, int y, int width, int height)
	{
		g.draw3DRect(x, y, width, height, false);
	}

	private void fill(Graphics2D g, Color backColor)
	{
		g.setColor(backColor);
		g.fill3DRect(display.xStart(), display.yStart(), display.width(), display.height(), false);
	}

	private void drawBorder(Graphics2D g, Color borderColor)
	{
		g.setColor(borderColor);
		g.setStroke(borderStroke);
		// The rectangle is inset by half the stroke so the centred stroke stays inside the box:
		// with borderWidth 2 and a box at (10,10) of 40x20, the rectangle is (11,11) 38x18 and the
		// stroke covers 10..50 by 10..30.
		g.drawRect(display.xStart()+borderWidth/2, display.yStart()+borderWidth/2, display.width()-borderWidth, display.height()-borderWidth);
	}

	private void drawTransitions(Graphics2D g, int x, int y)
	{
		// Centre of the preview box: x=100 with width 40 gives xx=120.
		int xx=x+display.width()/2;
		int yy=y+display.height()/2;
		// getFrom and getTo hold an x,y pair, and the two lines join them through the dragged
		// centre.
		g.drawLine(display.getFrom()[0],display.getFrom()[1],xx,yy);
		g.drawLine(xx,yy,display.getTo()[0],display.getTo()[1]);
		
		if(display.isLast())
		{
		}
	}

	@Override
	public void pressed(MouseEvent evt)
	{
		// Passes the box size on to the BaseComponent handler.
		this.pressed(evt, display.width(), display.height());
	}

	@Override
	public void released(int x, int y)
	{
		// x and y are offsets from the current start, so the new start is the old start plus the
		// offset, passed through align before it is stored.
		if(isAnyDragged && isDragged)
		{
			int[] location = align(display.xStart()+x, display.yStart()+y);
			display.setXstart(location[0]);
			display.setYstart(location[1]);
			setLocation(display.xStart(), display.yStart());
		}
		
		// The parent is repainted whether or not the box moved.
		getParent().repaint();
	}

	@Override
	public void setBounds()
	{
		// Re-reads the bounds from the display, so a change to the display only shows after this
		// is called.
		setBounds(display.xStart(), display.yStart(), display.width(), display.height());
	}
}
