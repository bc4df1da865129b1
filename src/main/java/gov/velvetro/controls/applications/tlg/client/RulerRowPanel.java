/*
 * A ruler strip of fixed 35 px thickness that paints tick marks, tick labels and triangular
 * markers. paintComponent fills the clip with orange, draws the position marker set through
 * setMarker, then asks TimelineDisplayPanel.getRulerPixels for a flat array of triples and draws
 * one tick per triple. The tick length, map, view and scaling are held by reference from the
 * constructor and read again on every paint, and scaling[0] widens the markers.
 */
package gov.velvetro.controls.applications.tlg.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;

@SuppressWarnings("MagicConstant")
public class RulerRowPanel extends JComponent
{
	/**
	 * The fixed thickness, used as the height for a horizontal ruler and the width for a vertical
	 * one.
	 */
	public static final int SIZE = 35;
	
	private int[] scaling = null;
	private int xMarkerPixel = -1;
	private int tickLength = 0;
	private int[] view = null;
	private HashMap map = null;
	
	public RulerRowPanel(int tickLength, HashMap map, int[] view, int[] scaling)
	{	
		this.tickLength = tickLength;
		this.map = map;
		this.view = view;
		this.scaling = scaling;
	}
	
	public void setPreferredHeight(int height)
	{
		setPreferredSize( new Dimension(SIZE, height) );
	}
	
	public void setPreferredWidth(int width)
	{	
		setPreferredSize( new Dimension(width, SIZE) );
	}
	
	public void setMarker(int x_pixel)
	{
		xMarkerPixel = x_pixel;
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		
		Rectangle r = g.getClipBounds();
		int scale = scaling[0];
		
		g.setColor((new Color(230, 163, 4)));
		g.fillRect(r.x, r.y, r.width, r.height);
		r.x += 3 * scale;
		
		String fontStyle = new String("SansSerif");
		g.setFont(new Font(fontStyle, Font.PLAIN, 10));
		
		drawMarker(g);
		
		g.setColor(Color.black);
		
		try
		{
			int[] pixels  = TimelineDisplayPanel.getRulerPixels(map, tickLength, view, scaling);
			
			//--------------------------------------------------------------------------
			// retrieve pixel buffer to paint
			//--------------------------------------------------------------------------
			for (int i=0; i<(pixels.length / 3); i++)
			{
				// Each triple is {flag bits, x pixel, value}, and the label shows value / 15.
				int gap = pixels[3 * i + 0];
				int po = pixels[3 * i + 1];
				int tc = pixels[3 * i + 2] / 15;
				
				// Bit 0 picks a black tick over a white one, bit 1 gives a 10 px tick with a label
				// instead of 7 px, and bit 2 adds a magenta marker; for example, flags 3 draw a
				// long black labelled tick.
				boolean isFix = ((gap & 0x01) == 1) ? true : false;
				int length = ((gap & 0x02) == 2) ? 10 : 7;
				String pos = Integer.toString(tc);
								
				g2.setColor((isFix) ? Color.black : Color.white);
				// Ticks grow upward from the bottom edge.
				g2.drawLine(po, SIZE - 1, po, SIZE - length - 1);
								
				if ((gap & 0x02) == 2)
				{
					g2.drawString(pos, po, 15);		
				}
				
				if ((gap & 0x04) == 4)
				{
					drawMarker(g, po, Color.magenta);
				}
			}
			//--------------------------------------------------------------------------
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	public void drawMarker(Graphics g)
	{
		// xMarkerPixel starts at -1, so no marker is drawn until setMarker gives a position inside
		// a clip that starts at 0 or later.
		drawMarker(g, xMarkerPixel, Color.white);
	}
		
	/**
	 * Draws a downward triangle with its apex at (xPixel, 12) and a base 4 * scaling[0] wide at y
	 * = 4, only when xPixel lies inside the horizontal clip range; the caller's colour is restored
	 * afterward.
	 */
	public void drawMarker(Graphics g, int xPixel, Color color)
	{
		Rectangle r = g.getClipBounds();
		Graphics2D g2 = (Graphics2D)g;
		Color orig = g2.getColor();
		
		int w = 4 * scaling[0];
		int h = 8;
		int y = 12;
		
		int[] b1 = new int[] {xPixel, xPixel - w/2, xPixel + w/2, xPixel};
		int[] b2 = new int[] {y, y - h, y - h, y};
		
		if (xPixel >= r.x && xPixel <= (r.x + r.width))
		{
			g2.setColor(color);
			g2.fillPolygon(b1, b2, 4);	
		}
		
		g2.setColor(orig);
	}
}
