/*
 * Draws a position display into an offscreen image that paintComponent copies to the screen: a
 * fixed background, label and half-circle frame, a dot that moves along the frame, a blinking
 * center ring and "Limit" labels. setGraphics must run first, once the panel has a nonzero width,
 * because drawPosition and setLimit draw into bufferedGraphics without a null check. setPosition
 * turns a count into coordinates, keeps the old ones for erasing, then calls drawPosition.
 */
package gov.velvetro.controls.fe.irm.BeamScrapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

public class PositionPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	static BasicStroke wideStroke = new BasicStroke(20.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	static BasicStroke normalStroke = new BasicStroke(2.0f);
	static BasicStroke arrowStroke = new BasicStroke(4.0f);
	Image bufferedImage; 
	Graphics2D bufferedGraphics; 	
	int fullscale = 9100;
	int xpos = 180;
	int ypos = 200;
	int lastx = 180;
	int lasty = 200;
	int lastpos = 0;
	boolean update = true;
	/**
	 * Flips on each drawPosition call, so the center ring alternates between two grays.
	 */
	boolean turn = true;
	
	public void paintComponent( Graphics g ) 
	{
		if ( ( g == null ) || ( bufferedImage == null )  )
			return;
		g.drawImage( bufferedImage, 0, 0, this );
		
	} 
	

	/**
	 * Builds a new image at the current size on every call and disposes the old graphics, so any
	 * plotted dot or Limit label is gone until the next setPosition or setLimit.
	 */
	public void setGraphics() 
	{
		Dimension d = getSize();
		if ( d.width == 0 )
			return;
		setDoubleBuffered(true);
		bufferedImage = createImage( d.width, d.height);
		if ( bufferedGraphics != null )
			bufferedGraphics.dispose();
		bufferedGraphics = (Graphics2D) bufferedImage.getGraphics();
		
 		// set background color to orange
 		
		bufferedGraphics.setColor ( Color.orange );
		bufferedGraphics.fillRect( 0, 0, d.width, d.height );
		
		// set Beam label
		
		bufferedGraphics.setColor( Color.blue );
		bufferedGraphics.setFont( new Font( "TimeRoman" , Font.BOLD, 18) );


		bufferedGraphics.drawString("Beam", 380, 80);
		bufferedGraphics.fillRect( 448, 40, 4, 54);
		bufferedGraphics.setStroke( arrowStroke );
		bufferedGraphics.drawLine(445, 90, 450, 95);
		bufferedGraphics.drawLine(455, 90, 450, 95);

		// draw scrapper frame
		
		bufferedGraphics.setStroke( wideStroke );
		bufferedGraphics.setColor( Color.black );
		// Top half of a circle centered at (240,120) with radius 100; setPosition places the dot
		// along this curve.
		bufferedGraphics.drawArc( 140, 20, 200, 200, 0, 180);
		
		// draw scrapper position
		
		bufferedGraphics.fillOval( 223, 113, 30, 30 ); 
		bufferedGraphics.setStroke( normalStroke );
		bufferedGraphics.setColor( Color.white );				
		bufferedGraphics.drawOval( 228, 118, 20, 20); 
	
	}

	public void drawPosition()
	{		
		if ( update )
		{
			bufferedGraphics.setColor( Color.black );
			// Paints the previous dot in the frame's black to erase it before the new one is drawn
			// in green.
			bufferedGraphics.fillOval( lastx + 130, lasty, 17, 17); 
			bufferedGraphics.setColor( Color.green );
			bufferedGraphics.fillOval( xpos + 130, ypos, 17, 17); 
		}
				
		if ( turn )
		{
			bufferedGraphics.setColor( new Color( 160, 160, 160 ) );
			bufferedGraphics.drawOval ( 228, 118, 20, 20 );
			turn = false;
		}
		else
		{
			bufferedGraphics.setColor( Color.lightGray );
			bufferedGraphics.drawOval ( 228, 118, 20, 20 );
			turn = true;
		}
		
		repaint();
	}	

	
	public void setPosition( int pos ) 
	{		
		double ra = 100;
		// Maps pos over 0..fullscale to x in 5..205, then lifts y by the circle's height; e.g. pos
		// 4550 of 9100 gives x 105 and ypos 112 - 99 = 13. Where |x-100| exceeds 100, sqrt gets a
		// negative, the NaN casts to 0 and ypos is 112.
		double x = 2 * ra * (double) pos / fullscale;
		x += 5;
		
		lastx = xpos;
		lasty = ypos;
		ypos = 112 - (int) Math.sqrt( Math.pow(ra, 2 ) - Math.pow( x-ra, 2 ) );
		xpos = (int) x;
		// An unchanged pos forces the light gray branch on each call, so the ring stops blinking
		// while the position holds.
		if ( pos == lastpos )
			turn = false;
		lastpos = pos;
		drawPosition();
	}

	public void setFullScale( int fs )
	{
		fullscale = fs;
	}

	public void setLimit( int limit ) 
	{		

		bufferedGraphics.setFont( new Font( "TimeRoman" , Font.BOLD, 18) );
		
    	if ( ( limit & 0x20 ) > 0 ) 
        {
    		bufferedGraphics.setColor( Color.blue );
    		bufferedGraphics.drawString("Limit", 360, 120);
        }
    	if ( ( limit & 0x10 ) > 0 ) 
        {
    		bufferedGraphics.setColor( Color.blue );
    		bufferedGraphics.drawString("Limit", 80, 120);
        }
    	
    	// Both labels are erased only when both bits are clear, so one label stays drawn while the
    	// other bit is still set.
    	if ( ( limit & 0x30 ) == 0 ) 
    	{
    		bufferedGraphics.setColor ( Color.orange );
    		bufferedGraphics.fillRect( 80, 100, 50, 20 );
    		bufferedGraphics.fillRect( 360, 100, 50, 20 );
        }    	
		repaint();		
	}
	
}
