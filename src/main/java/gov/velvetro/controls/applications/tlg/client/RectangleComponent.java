/*
 * A rectangle widget built on ComponentBase that draws itself filled or outlined and shows a green
 * frame when it has focus. Mouse handling is split in two: pressed decides whether a gesture moves
 * or resizes, and released applies the snapped result. Drawing clears isModified, and setBounds
 * sets it again.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class RectangleComponent extends ComponentBase
{
	public int width = 0;
	public int height = 0;
	
	/**
	 * Width and height are stored before setBounds so that the bounds and tooltip use them.
	 */
	public RectangleComponent(String id, int x_pos, int y_pos, int width, int height, int[] specification, AbstractAction onClick)
	{
		super(id, x_pos, y_pos, specification, onClick);
		this.width = width;
		this.height = height;
		setBounds();
	}
	
	public void draw(Graphics g, int x_pos, int y_pos)
	{
		Graphics2D g2 = (Graphics2D)g;
		
		// While any component is being dragged, this one draws in black.
		g2.setColor(isAnyDragged ? Color.black : color);
				
		// The resize preview runs from the origin to the pointer and is kept at least 2 px on each
		// side.
		if (isDragged) g2.drawRect(x_pos, y_pos, width, height);
		else if (isResized) g2.drawRect(xStart, yStart, Math.max(x_pos - xStart, 2), Math.max(y_pos - yStart, 2));
		else if (isFilled) g2.fillRect(x_pos, y_pos, width, height);
		else g2.drawRect(x_pos, y_pos, width, height);
		
		if (!isAnyDragged && hasFocus)
		{
			g2.setColor(Color.green);
			
			int offset = 0;
			// Two nested green frames are drawn, the second inset by one pixel, to give a thicker
			// focus outline.
			g2.drawRect(x_pos + (0 + offset), y_pos + (0 + offset), width - (0 + offset), height - (0 + offset));
			offset = 1;
			g2.drawRect(x_pos + (0 + offset), y_pos + (0 + offset), width - (1 + offset), height - (1 + offset));
		}
		
		isModified = false;
	}

	public  void draw(Graphics g)
	{
		if (g == null) return;
		
		draw(g, xStart, yStart);
	}
	
	public void released(int x_pos, int y_pos)
	{
		if (isAnyDragged)
		{
			if (isDraggable && isDragged)
			{
				// The release coordinates are treated as offsets from the current origin and are
				// added to it before snapping with align.
				int[] coordinates = align(xStart + x_pos, yStart + y_pos);
				xStart = coordinates[0];
				yStart = coordinates[1];
				setLocation(xStart, yStart);
			}
			else if (isResizable && isResized)
			{
				int[] coordinates = align(xStart + x_pos, yStart + y_pos);
				// If the snapped edge falls on the origin, the old size is kept, and the minimum
				// is 2; for example, xStart 100 with a snapped x of 140 gives a width of 40.
				width = Math.max((coordinates[0] == xStart) ? width : coordinates[0] - xStart, 2);
				height = Math.max((coordinates[1] == yStart) ? height : coordinates[1] - yStart, 2);
				setBounds(xStart, yStart, width, height);
			}		
		}
	}
			
	public void pressed(MouseEvent e)
	{	
		int x = e.getX();
		int y = e.getY();
		
		if (!isDragged && !isResized)
		{
			// The resize band is 20% of each side and at least 2 px: with width 50, xr is 10, so a
			// press at x = 45 (50 - 45 < 10) starts a resize.
			int xr = (int)Math.max(0.2 * (float)width, 2);
			int yr = (int)Math.max(0.2 * (float)height, 2);
			
			if ((width - x) < xr || (height - y) < yr) isResized = true;
			else isDragged = true;
		}
	}
	
	/**
	 * Copies the base fields first, then the size.
	 */
	public void copy(RectangleComponent ref)
	{
		copy((ComponentBase)ref);
		width = ref.width;
		height = ref.height;
	}

	public void setBounds()
	{
		setBounds(xStart, yStart, width, height);
		// A tooltip is set only for a non-empty tip.
		if (!"".equals(tip)) setToolTipText(tip);
		isModified = true;
	}
}
