/*
 * Paints a 35-pixel ruler strip: an orange background, a white position marker and ticks whose
 * positions come from TimelineDisplayPanel.getRulerPixels. The map, view and scaling arrays are
 * kept by reference, so changes the owner makes appear on the next paint. scaling[0] scales the
 * marker width.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;

public class RulerRowPanel
	extends JComponent
	{
	public static final int SIZE = 35; 
	
	private int[] scaling = null;
	/**
	 * -1 means no marker; it falls outside the clip whenever the clip starts at 0.
	 */
	private int xMarkerPixel = -1, tickLength = 0;
    private int[]  view = null;
    private HashMap map = null;
    
    /**
     * The fixed SIZE applies to the cross dimension, so the strip can be laid out either
     * horizontally or vertically.
     */
    public RulerRowPanel(int _tickLength, HashMap _map,
    		             int[] _view, int scaling[])
    	{
        super();
    	   
        tickLength = _tickLength;
        map = _map;
        view = _view;
        this.scaling = scaling;
        
    	return;
    	}
    
    public void setPreferredHeight(int height)
    	{    	
	    setPreferredSize(new Dimension(SIZE, height));
	    	
    	return;
    	}
    
    public void setPreferredWidth(int width)
    	{
	    setPreferredSize(new Dimension(width, SIZE));
	    	
    	return;
    	}
    
    public void setMarker(int xMarkerPixel)
    	{
    	this.xMarkerPixel = xMarkerPixel;
    	
    	return;
    	}
    
    public void paintComponent(Graphics g)
    	{
	    Graphics2D g2 = (Graphics2D)g;
    	Rectangle r = g.getClipBounds();
    	
    	int scale = scaling[0]; 
    	
    	g.setColor(new Color(230, 163, 4));
	    g.fillRect (r.x, r.y, r.width, r.height);    		    	
    	
    	r.x += 3*scale;
    	
	    g.setFont(new Font("SansSerif", Font.PLAIN, 10));
	    
	    drawMarker(g);
	    
	    g.setColor(Color.black);
   	    
	    try
	    	{
	    	// triples of (flags, x pixel, tick value)
	    	int[] pixels = TimelineDisplayPanel.getRulerPixels(map, tickLength, view, scaling);
	    	
	    	for (int i=0; i<pixels.length/3; i++)
	    		{
	    		int flags = pixels[3*i+0];
	    		int x = pixels[3*i+1];
	    		// Bit 1 selects black ticks over white, bit 2 a long tick with a label, and bit 4
	    		// adds a magenta marker.
	    		boolean isBlack = (flags & 1) == 1;
		    	int h = (flags & 2) == 2 ? 10 : 7;
	    		// The label is the tick value divided by 15 in integer arithmetic, so 45 shows as
	    		// "3" and 50 also as "3".
	    		String s = Integer.toString(pixels[3*i+2]/15);
		    	
		    	g2.setColor(isBlack ?  Color.black : Color.white);	    
		    	// Ticks rise from y 34 to y 24 when long and to y 27 when short.
		    	g2.drawLine(x, 34, x, SIZE-h-1);
	    		
		    	if ((flags & 2) == 2)
		    		g2.drawString(s, x, 15);
		    	    		
		    	if ((flags & 4) == 4)
		    		drawMarker(g, x, Color.magenta);
	    		}
		    	   		
	    	}
	    catch (Exception e)
	    	{
	    	// Any failure while getting or drawing ticks is printed and leaves the background and
	    	// marker already painted.
	    	e.printStackTrace();
	    	}
  		
    	return;
    	}
    
    public void drawMarker(Graphics g)
    	{
    	drawMarker(g, xMarkerPixel, Color.white);
    	
    	return;
    	}
    
    public void drawMarker(Graphics g, int x, Color color)
    	{    	
    	Rectangle r = g.getClipBounds();
    	Graphics2D g2 = (Graphics2D)g;
	    Color oldColor = g2.getColor();
	    int	w = 4*scaling[0];
	    int h = 8;
	    int topY = 12;
	    
		// A downward triangle with its tip at (x,12) and a base 4*scaling[0] wide at y 4.
		int[] poly_x = new int[] {x, 
								  x - w/2, 
								  x + w/2, 
								  x};
	    int[] poly_y = new int [] {topY, 			
	   				               topY - h, 
	   				               topY - h,  
	                               topY};
	    
	    // Draws only when x lies within the horizontal clip range, and restores the previous
	    // colour afterwards.
	    if ((x >= r.x) && (x <= r.x+r.width))
	    	{
	    	g2.setColor(color);
	    	g2.fillPolygon(poly_x, poly_y, 4);
	    	g2.setColor(oldColor);
	    	}

		return;
		}
    }
