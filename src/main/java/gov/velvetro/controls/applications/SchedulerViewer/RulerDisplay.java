/*
 * Draws a header strip of tick marks labelled in seconds for a scrolling view, plus an optional
 * white triangle marking one pixel position. The horizontal factor in scaling[0] sets the spacing:
 * setIncrementAndUnits derives the pixels per tick and per labelled second, and paintComponent
 * steps by that spacing across the painted area. reDraw and setMarker change this state and then
 * request a repaint.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class RulerDisplay extends JComponent
{
	private static final long serialVersionUID=1L;
	public final static int HORIZONTAL=0;
	public final static int VERTICAL=1;
	public final static int SIZE=35;
	public final static int X_OFFSET_PIXELS=3;

	public int orientation=HORIZONTAL;
	private int increment=0;
	private int units=0;
	/**
	 * Stored by reference, so reDraw also writes into the caller's array.
	 */
	private int[] scaling=null;
	/**
	 * The quotient by 15 gives the whole seconds added to labels, and the remainder shifts which
	 * tick carries a label.
	 */
	private int xOffsetTicks=0;
	private int xOffsetSecs=0;
	private int xMarkerPixel=-1;

	public RulerDisplay()
	{
		this(HORIZONTAL, new int[]{1,1});
	}

	public RulerDisplay(int orientation, int xOffsetTicks, int[] scaling)
	{
		this.orientation=orientation;
		this.xOffsetTicks=xOffsetTicks;
		this.xOffsetSecs=this.xOffsetTicks/15;
		this.scaling=scaling;
		setIncrementAndUnits();
	}

	public RulerDisplay(int orientation, int[] scaling)
	{
		this.orientation=orientation;
		this.scaling=scaling;
		setIncrementAndUnits();
	}

	public RulerDisplay(int orientation)
	{
		this.orientation=orientation;
		this.scaling=new int[]{1,1};
		setIncrementAndUnits();
	}

	private void setIncrementAndUnits()
	{
		// Fifteen ticks make one labelled second. With scaling[0]=2, units is 90 pixels per second
		// and increment is 6 pixels per tick.
		units=15*scaling[0]*3;
		increment=units/15;
	}

	public void reDraw(int horizontal, int vertical)
	{
		scaling[0]=horizontal;
		scaling[1]=vertical;
		setIncrementAndUnits();
		repaint();
	}

	public int getIncrement()
	{
		return increment;
	}

	public void setPreferredHeight(int height)
	{
		this.setPreferredSize(new Dimension(SIZE,height));
	}

	public void setPreferredWidth(int width)
	{
		this.setPreferredSize(new Dimension(width,SIZE));
	}

	public void setMarker(int xMarkerPixel)
	{
		this.xMarkerPixel=xMarkerPixel;
		repaint();
	}

	public void drawMarker(Graphics g)
	{
		Rectangle bound=g.getClipBounds();
		Graphics2D g2=(Graphics2D)g;
		int h=4;
		// The triangle has its point at y=12 and a base 2*scale pixels wide at y=8. Nothing is
		// drawn when the marker lies outside the clip.
		int w=2*scaling[0];
		int n=12;
		int[] x={xMarkerPixel,xMarkerPixel-w/2,xMarkerPixel+w/2,xMarkerPixel};
		int[] y={n,     n-h,           n-h,            n};

		if ((xMarkerPixel < bound.x) || (xMarkerPixel > bound.x +bound.width))
		{
			return;
		}
		g2.setColor(Color.white);
		g2.fillPolygon(x,y,4);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		Rectangle bound=g.getClipBounds();
		int xOffset=X_OFFSET_PIXELS*scaling[0];
		int min=0;
		int max=0;
		int start=0;
		int end=0;
		int n=0;
		int iw=0;
		int factor=0;
		int tick=0;
		int major=10;
		int minor=7;
		String label=null;
		int fontSize=10;

		g.setColor(new Color(230, 163, 4));
		g.fillRect(bound.x,bound.y,bound.width,bound.height);
		bound.x += X_OFFSET_PIXELS*scaling[0];
		g.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
		drawMarker(g);
		g.setColor(Color.black);
		tick=xOffsetTicks% 15;
		if (orientation == HORIZONTAL)
		{
			min=bound.x/increment*increment;
			max=((bound.x+bound.width)/increment+1)*increment;
		}
		else
		{
			min=bound.y/increment*increment;
			max=((bound.y+bound.height)/increment+1)*increment;
		}
		start=0;
		end=max;
		for (int x=start; x<end; x+=increment)
		{
			n=x+xOffset;
			// factor is x shifted by the tick remainder, so a major tick falls wherever it is a
			// multiple of units. Example: with scaling 1, increment is 3 and units is 45; with
			// tick 0, x=0, 45 and 90 are labelled 0, 1 and 2 seconds, plus xOffsetSecs.
			factor=x+tick*increment;
			label=null;
			if ((factor-0)%units == 0)
			{
				iw=major;
				label=Integer.toString(xOffsetSecs+(factor-0)/units);
				// Only the first tick drawn gets the " Sec" suffix, and only when it is a major
				// tick.
				if (x == start)
				{
					label += " Sec";
				}
			}
			else
			{
				iw=minor;
			}
			if (iw != 0)
			{
				if (orientation == HORIZONTAL)
				{
					g.drawLine(n,SIZE-1,n,SIZE-iw-1);
					if (label != null)
					{
						g.drawString(label,n-3,21);
					}
				}
				else
				{
					// The vertical ruler draws at x without the pixel offset, and each label's
					// baseline sits a third of the font size below its tick.
					g.drawLine(SIZE-1,x,SIZE-iw-1,x);
					if (label != null)
					{
						g.drawString(label,9,x+fontSize/3);
					}
				}
			}
		}
	}
}
