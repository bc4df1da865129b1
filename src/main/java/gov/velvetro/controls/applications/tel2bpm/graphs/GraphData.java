/*
 * Holds one plotted data series: points built from parallel x and y values with optional symmetric
 * errors (sigmas), the bounds of that data, and the code that draws it. Constructors check the
 * inputs, multiply every coordinate and sigma by the axis scale, and end with calculateLimits. Any
 * constructor that rejects its input returns early, leaving points null, numOfPoints at -1,
 * properties null and the limits at 0. setNewYData swaps in new y values later. plot draws each
 * point through GraphPoint.plot and can join consecutive points with lines, mapping data values to
 * pixels through Axes.
 */
package gov.velvetro.controls.applications.tel2bpm.graphs;

import gov.velvetro.controls.applications.tel2bpm.graphs.properties.GraphDataPropeties;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class GraphData {

	/**
	 * Stays -1 until a constructor accepts its input, then holds the input length.
	 */
	private int numOfPoints = -1;
	private List<GraphPoint> points = null;
	
	/**
	 * Bounding box of the scaled data, widened by each point's sigma; only calculateLimits changes
	 * these fields.
	 */
	private double maxX;
	private double minX;
	private double maxY;
	private double minY;
	
	/**
	 * Multiplied into every stored coordinate and sigma; setNewYData reuses yScale, and the
	 * constructors without scale arguments keep these defaults of 1.
	 */
	private double xScale = 1.;
	private double yScale = 1.;

	GraphDataPropeties properties;
	
	/**
	 * Starts with no points and limits of 0..1 on both axes.
	 */
	public GraphData() {
		numOfPoints = -1;
		points = null;
		maxX = 1.;
		minX = 0.;
		maxY = 1.;
		minY = 0.;

		properties = new GraphDataPropeties();
	}
	
	public GraphData(double[]xListNew,double[]yListNew,double[]sigmaXListNew,double[]sigmaYListNew,GraphDataPropeties propertiesNew) {
		this(xListNew,yListNew,sigmaXListNew,sigmaYListNew,1,1,propertiesNew);
	}
	/**
	 * Accepts input only when all four arrays are non-null, x and y have equal length, and each
	 * sigma array is either empty or the same length as x. An empty sigma array means zero error
	 * for every point.
	 */
	public GraphData(double[]xListNew,double[]yListNew,double[]sigmaXListNew,double[]sigmaYListNew,double xScale,double yScale,GraphDataPropeties propertiesNew) {
		
		this.xScale = xScale;
		this.yScale = yScale;
		
		if(xListNew==null || yListNew==null || sigmaXListNew==null || sigmaYListNew==null)
			return;
		
		if(xListNew.length!=yListNew.length)
			return;

		if(sigmaXListNew.length!=0 && sigmaXListNew.length!=xListNew.length)
			return;

		if(sigmaYListNew.length!=0 && xListNew.length!=sigmaYListNew.length)
			return;
		
		// Builds a GraphDataPropeties from the given one, or a default one when null is passed.
		if(propertiesNew!=null)
			properties = new GraphDataPropeties(propertiesNew);
		else
			properties = new GraphDataPropeties();
		
		numOfPoints = xListNew.length;
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			// The absolute value keeps the error bar symmetric, and the sigma is scaled like its
			// coordinate; e.g. x=2, sigma=-0.5, xScale=10 gives a point at 20 with sigmaX 5.
			double sX;
			if(sigmaXListNew.length==0)
				sX = 0.;
			else
				sX = Math.abs(sigmaXListNew[i]);
			double sY;
			if(sigmaYListNew.length==0)
				sY = 0.;
			else
				sY = Math.abs(sigmaYListNew[i]);
			points.add(new GraphPoint(xScale*xListNew[i], yScale*yListNew[i], xScale*sX, yScale*sY, null));
		}
		calculateLimits();
	}

	public GraphData(List<Double>xListNew,List<Double>yListNew,List<Double>sigmaXListNew,List<Double>sigmaYListNew,GraphDataPropeties propertiesNew) {
		this(xListNew,yListNew,sigmaXListNew,sigmaYListNew,1,1,propertiesNew);
	}
	/**
	 * Same checks as the array form, except that only x and y are null-checked; pass an empty list
	 * to mean no sigma.
	 */
	public GraphData(List<Double>xListNew,List<Double>yListNew,List<Double>sigmaXListNew,List<Double>sigmaYListNew,double xScale,double yScale,GraphDataPropeties propertiesNew) {
			
		this.xScale = xScale;
		this.yScale = yScale;
		
		if(xListNew==null || yListNew==null)
			return;
			
		if(xListNew.size()!=yListNew.size())
			return;

		if(!sigmaXListNew.isEmpty() && xListNew.size()!=sigmaXListNew.size())
			return;

		if(!sigmaYListNew.isEmpty() && xListNew.size()!=sigmaYListNew.size())
			return;
			
		if(propertiesNew!=null)
			properties = new GraphDataPropeties(propertiesNew);
		else
			properties = new GraphDataPropeties();
			
		numOfPoints = xListNew.size();
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			double sX;
			if(sigmaXListNew.isEmpty())
				sX = 0.;
			else
				sX = Math.abs(sigmaXListNew.get(i));
			double sY;
			if(sigmaYListNew.isEmpty())
				sY = 0.;
			else
				sY = Math.abs(sigmaYListNew.get(i));
			points.add(new GraphPoint(xScale*xListNew.get(i), yScale*yListNew.get(i), xScale*sX, yScale*sY, null));
		}
		calculateLimits();
	}
	
	/**
	 * No sigmas, default properties and a scale of 1; returns without data when both lists are
	 * null or their sizes differ.
	 */
	public GraphData(List<Double>xListNew,List<Double>yListNew) {
		if(xListNew==null && yListNew==null)
			return;

		if(xListNew.size()!=yListNew.size())
			return;
		
		properties = new GraphDataPropeties();
		
		numOfPoints = xListNew.size();
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			points.add(new GraphPoint(xScale*xListNew.get(i), yScale*yListNew.get(i), 0., 0., null));
		}
		
		calculateLimits();
	}

	public GraphData(List<Double>xListNew,List<Double>yListNew,GraphDataPropeties propertiesNew) {
		if(xListNew==null && yListNew==null)
			return;

		if(xListNew.size()!=yListNew.size())
			return;
		
		if(propertiesNew!=null)
			properties = new GraphDataPropeties(propertiesNew);
		else
			properties = new GraphDataPropeties();
		
		numOfPoints = xListNew.size();
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			points.add(new GraphPoint(xScale*xListNew.get(i), yScale*yListNew.get(i), 0., 0., null));
		}
		
		calculateLimits();
	}
	
	/**
	 * Boxed values are unboxed when they are multiplied by the scale.
	 */
	public GraphData(Double[]xArr,Double[]yArr,GraphDataPropeties propertiesNew) {
		if(xArr==null && yArr==null)
			return;

		if(xArr.length!=yArr.length)
			return;
		
		if(propertiesNew!=null)
			properties = new GraphDataPropeties(propertiesNew);
		else
			properties = new GraphDataPropeties();
		
		numOfPoints = xArr.length;
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			points.add(new GraphPoint(xScale*xArr[i], yScale*yArr[i], 0., 0., null));
		}
		
		calculateLimits();
	}

	public GraphData(double[]xArr,double[]yArr,GraphDataPropeties propertiesNew) {
		if(xArr==null && yArr==null)
			return;

		if(xArr.length!=yArr.length)
			return;
		
		if(propertiesNew!=null)
			properties = new GraphDataPropeties(propertiesNew);
		else
			properties = new GraphDataPropeties();
		
		numOfPoints = xArr.length;
		points = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			points.add(new GraphPoint(xScale*xArr[i], yScale*yArr[i], 0., 0., null));
		}
		
		calculateLimits();
	}

	
	/**
	 * Replaces y and sigma-y while keeping each point's x, sigma-x and properties. Returns false,
	 * changing nothing, when there are no points or the lengths differ. Null sigmas mean zero; new
	 * values are multiplied by yScale.
	 */
	public boolean setNewYData(double[]newYData,double[]newYSigmas){
		
		if(newYData==null || this.points==null)
			return false;
		
		if(newYData.length!=this.points.size())
			return false;
		
		if(newYSigmas!=null && newYData.length!=newYSigmas.length)
			return false;
		
		// Builds a new list and assigns it in one step, so a list obtained earlier from getPoints
		// still holds the old points.
		List<GraphPoint> newPoints = new ArrayList<>(numOfPoints);
		for(int i=0;i<numOfPoints;i++) {
			GraphPoint gp = points.get(i);
			double sY;
			if(newYSigmas==null)
				sY = 0.;
			else
				sY = newYSigmas[i];
			//x values of existing points are already scaled
			newPoints.add(new GraphPoint(gp.getX(), yScale*newYData[i], gp.getSigmaX(), yScale*sY, gp.getProperties()));
		}
		this.points = newPoints;
		// Limits must be recomputed because every y value may have changed.
		calculateLimits();
		return true;
	}

	/**
	 * Returns the live list rather than a copy; edits made through it do not update the limits.
	 */
	public List<GraphPoint> getPoints(){
		return points;
	}
	
	/**
	 * Null or empty data gives all-zero limits. Otherwise the limits are the box around every
	 * error bar: points (1,2,σx 0.5,σy 0) and (3,1,0,1) give x 0.5..3 and y 0..2.
	 */
	private void calculateLimits() {
		if(this.points==null) {
			maxX = 0;
			maxY = 0;
			minX = 0;
			minY = 0;
			return;
		}
		
		if(this.points.isEmpty()) {
			maxX = 0;
			maxY = 0;
			minX = 0;
			minY = 0;
			return;
		}

		//get first point limits
		maxX = points.get(0).getX()+points.get(0).getSigmaX();
		maxY = points.get(0).getY()+points.get(0).getSigmaY();
		minX = points.get(0).getX()-points.get(0).getSigmaX();
		minY = points.get(0).getY()-points.get(0).getSigmaY();
		
		
		for(GraphPoint p:points) {
			//limits for single point
			double x = p.getX()-p.getSigmaX();
			double X = p.getX()+p.getSigmaX();
			double y = p.getY()-p.getSigmaY();
			double Y = p.getY()+p.getSigmaY();
			
			if(maxX<X)
				maxX = X;
			if(minX>x)
				minX = x;
			
			if(maxY<Y)
				maxY = Y;
			if(minY>y)
				minY = y;
		}
	}
	
	/**
	 * A single point is drawn with its own properties and no line. Otherwise every point uses the
	 * series point properties, and segments join consecutive points when isJoined is set. Always
	 * returns true.
	 */
	protected boolean plot(Graphics2D gr,Axes axes){
		
		//nothing to draw without points
		if(this.points==null || this.points.size()<=0)
			return true;

		if(this.points.size()==1) {
			GraphPoint point = this.points.get(0);
			point.plot(gr, axes,null);
			return true;
		}
		gr.setColor(properties.getLineColor());
		// The stroke is set once, so it also sets the outline width of the point circles drawn
		// below.
		gr.setStroke(new BasicStroke((float) properties.getLineWidth()));

		GraphPoint prevPoint = this.points.get(0);
		for(GraphPoint point:this.points) {
			
			// Compares references; prevPoint starts as the first element, so this matches on the
			// first pass and no line is drawn there.
			if(point==prevPoint) {//we are at first point
				point.plot(gr,axes,properties.getPointsProperties());
				continue;
			}
			
			//plot the point itself
			point.plot(gr,axes,properties.getPointsProperties());
			
			// GraphPoint.plot leaves the sigma colour on gr, so the line colour must be restored
			// before each segment.
			gr.setColor(properties.getLineColor());
			
			if(properties.isJoined()==true){
				//plot new line between points
				gr.draw(new Line2D.Double(
						axes.getXpos(prevPoint.getX()),
						axes.getYpos(prevPoint.getY()),
						axes.getXpos(point.getX()),
						axes.getYpos(point.getY())
						));
			}
			// Moves the start of the next segment to this point.
			prevPoint = point;
		}
		
		return true;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMinY() {
		return minY;
	}


}
