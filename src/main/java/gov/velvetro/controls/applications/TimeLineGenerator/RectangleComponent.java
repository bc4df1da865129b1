/*
 * A rectangle on the timeline canvas that can be drawn filled or as an outline, moved or resized
 * with the mouse. pressed chooses drag or resize from where the press lands. draw renders the
 * outline during the gesture, and released snaps the result through align before updating position
 * or size. The drag and resize state, colour and focus come from ComponentBase.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class RectangleComponent
	extends ComponentBase
	{
	public int width = 0, height = 0;
	
	public RectangleComponent(String  _tip, 
								int   _xStart, 
								int   _yStart, 
								int   _width, 
								int   _height,
								int[] _parameters, 
								AbstractAction  _a)
		{
		super(_tip, _xStart, _yStart, _parameters, _a);

		width = _width;
		height = _height;
		
		setBounds();
			
		return;
		}
	
	public void draw(Graphics g, int x, int y)
		{
		Graphics2D g2 = (Graphics2D)g;

		// While any component is being dragged everything is drawn black as an outline or preview.
		g2.setColor(isAnyDragged ? Color.black : color);
				
		if (isDragged)
			g2.drawRect(x, y, width, height);
		else if (isResized)
			g2.drawRect(xStart, yStart, Math.max(x-xStart, 2), Math.max(y-yStart, 2));
		else if (isFilled)
			g2.fillRect(x, y, width, height);
		else
			g2.drawRect(x, y, width, height);
		
		// The focus border is two green rectangles, the second inset by one pixel.
		if ((!isAnyDragged) && hasFocus)
			{
			g2.setColor(Color.green);
			g2.drawRect(x+0, y+0, width-0, height-0);
			g2.drawRect(x+1, y+1, width-2, height-2);
			}
		
		isModified = false;
					
		return;
		}
	
	public void draw(Graphics g)
		{
		if (g == null)
			return;
		
		draw(g, xStart, yStart);
		
		return;
		}
  	
	public void released(int dx, int dy)
		{
		int points[] = null;
				
		if (isAnyDragged)
			{
			if (isDraggable && isDragged)
				{
				points = align(xStart+dx, yStart+dy);
					
				xStart = points[0];
				yStart = points[1];
					
				setLocation(xStart, yStart);
				}
			else if (isResizable && isResized)
				{
				points = align(xStart+dx, yStart+dy);
						
				// An aligned corner equal to the origin keeps the old size; otherwise with xStart
				// 10 and aligned x 40 the width becomes 30, and never less than 2.
				width  = Math.max((points[0] == xStart) ? width  : points[0]-xStart, 2);
				height = Math.max((points[1] == yStart) ? height :	points[1]-yStart, 2);
						
				setBounds(xStart, yStart, width, height);
				}
			}
			
		return;
		}
	
 	public void pressed(MouseEvent e)
		{	   		
	    int x = e.getX();
	    int y = e.getY();
	    		
		if ((!isDragged) && (!isResized))
			{
			// a press near the lower right corner resizes, elsewhere it drags
			int w = (int)Math.max(0.2*width, 2.0);
	        int h = (int)Math.max(0.2*height, 2.0);
	    		
		    if ((width-x >= w) && (height-y >= h))
		    	{
		    	isDragged = true;
		        }
		    else
    			isResized = true;    		    	
		    }
	    					
		return;
		}

	public void copy(RectangleComponent r)
		{
		copy((ComponentBase)r);
		
	    width = r.width;
	    height = r.height;
	    
		return;	    	
		}
	
	/**
	 * A tooltip is set only for a non-empty tip; isModified marks the shape for redraw.
	 */
	public void setBounds()
		{
		setBounds(xStart, yStart, width, height);
				
		if (!"".equals(tip))
			setToolTipText(tip);
		
		isModified = true;
		
		return;
		}
	}
