/*
 * Draws one marker line on a layer's image: a green vertical line at a data x, or a blue
 * horizontal line at a data y. Setting one axis clears the other. Each plot erases the whole image
 * first, so only the current marker remains visible.
 */
package gov.velvetro.controls.applications.tel2bpm.graphs;

import gov.velvetro.controls.applications.tel2bpm.graphs.properties.MyLayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class Tick{

	private Double x = null;
	private Double y = null;
	private Double realY=null;
	private Double realX=null;
	private MyLayer layer;
	
	private Axes axes;

	/**
	 * Erasing at construction makes the layer start blank.
	 */
	public Tick(MyLayer layer,Axes axes) {
		this.layer = layer;
		this.axes = axes;
		
		erase();
	}
	
	public Double getX() {
		return x;
	}
	
	/**
	 * A marker is drawn only when realX is non-null; plot then replaces realX with the pixel
	 * position of x that Axes computes.
	 */
	public void setX(Double x,Double realX) {
		this.x = x;
		this.realX = realX;
		
		this.y = null;
		this.realY = null;
		
		plot();
	}
	
	public Double getY() {
		return y;
	}
	
	public void setY(Double y,double realY) {
		this.y = y;
		this.realY = realY;
		
		this.x = null;
		this.realX=null;
		
		plot();
	}
	
	public void plot() {
		erase();
		
		if(x!=null && realX!=null)
		{
			
			realX = axes.getXpos(x);
			
			Graphics2D g = layer.getBufferedImage().createGraphics();
			g.setColor(Color.GREEN);
			g.draw(new Line2D.Double(realX, 0, realX, layer.getBufferedImage().getHeight()));
		}
		
		if(y!=null && realY!=null)
		{
			realY = axes.getYpos(y);
			
			Graphics2D g = layer.getBufferedImage().createGraphics();
			g.setColor(Color.BLUE);
			g.draw(new Line2D.Double(0,realY, layer.getBufferedImage().getWidth(),realY));
		}
	}
	
	/**
	 * Paints the whole image white, removing any earlier marker.
	 */
	public void erase() {
		Graphics2D g = layer.getBufferedImage().createGraphics();
		g.setBackground(new Color(255,255,255));
		g.clearRect(0, 0, layer.getBufferedImage().getWidth(), layer.getBufferedImage().getHeight());
	}
}
