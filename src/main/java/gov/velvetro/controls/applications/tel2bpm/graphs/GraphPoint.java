/*
 * Stores one data point with optional error values and its own display properties, and draws it as
 * a filled, outlined circle with horizontal and vertical error bars. Axes maps all positions to
 * pixels.
 */
package gov.velvetro.controls.applications.tel2bpm.graphs;

import gov.velvetro.controls.applications.tel2bpm.graphs.properties.GraphPointProperties;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

public class GraphPoint {
	private Double x;
	private Double y;
	private Double sigmaX;
	private Double sigmaY;

	GraphPointProperties properties;

	/**
	 * Null properties are replaced by defaults; a null sigma reads as 0 through the getters.
	 */
	public GraphPoint(Double x,Double y,Double sigmaX,Double sigmaY,GraphPointProperties propts) {
		this.x = x;
		this.y = y;
		this.sigmaX = sigmaX;
		this.sigmaY = sigmaY;

		if(propts!=null)
			this.properties = propts;
		else
			this.properties = new GraphPointProperties();
	}

	/**
	 * Properties passed in take precedence over the point's own. With size r=3 at pixel (100,50),
	 * the circle's bounding box starts at (97,47) and is 6 by 6.
	 */
	public boolean plot(Graphics2D gr,Axes axes,GraphPointProperties outerPropts) {
		GraphPointProperties props;
		if(outerPropts==null)
			props = properties;
		else
			props = outerPropts;

		double r = props.getPointSize();

		//paint point itself
		gr.setColor(props.getPointFillColor());
		gr.fill(new Ellipse2D.Double(axes.getXpos(x)-r, axes.getYpos(y)-r, (2)*r, (2)*r));
		gr.setColor(props.getPointBorderColor());
		gr.draw(new Ellipse2D.Double(axes.getXpos(x)-r, axes.getYpos(y)-r, (2)*r, (2)*r));

		gr.setColor(props.getSigmaColor());

		//paint x sigma
		if(getSigmaX()>0)
			gr.draw(new Line2D.Double(axes.getXpos(x-sigmaX), axes.getYpos(y), axes.getXpos(x+sigmaX), axes.getYpos(y)));
		//paint y sigma
		if(getSigmaY()>0)
			gr.draw(new Line2D.Double(axes.getXpos(x), axes.getYpos(y-sigmaY), axes.getXpos(x), axes.getYpos(y+sigmaY)));

		return true;
	}

	public Double getX() {
		return x;
	}
	public Double getY() {
		return y;
	}
	public double getSigmaX() {
		if(sigmaX==null)
			return 0.;
		else
			return sigmaX;
	}
	public double getSigmaY() {
		if(sigmaY==null)
			return 0.;
		else
			return sigmaY;
	}
	public GraphPointProperties getProperties() {
		return properties;
	}
}
