/*
 * Renders a TimeBinDataSet's per-bin values as markers, as lines, or as lines with markers, chosen
 * by rendererType, which only the constructor sets. draw dispatches on that type. drawPoints
 * places a marker at every bin, while drawLines joins runs of non-NaN bins into separate polylines
 * so that bins without a result leave gaps. The legend symbol matches the type.
 */
package gov.velvetro.controls.webapps.MICharts.Renderers;

import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.utils.DisplayPoints;

import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class TimeBinChartRenderer extends ScatterChartRenderer
{
	private static final Logger logger = Logger.getLogger(TimeBinChartRenderer.class.getName());
	
	public static final int RENDERER_POINTS 			= 0;
	public static final int RENDERER_LINES 			= 1;
	public static final int RENDERER_LINES_POINTS 	= 2;
	
	/**
	 * The no-argument constructor leaves this at RENDERER_POINTS.
	 */
	private int rendererType = RENDERER_POINTS;
	
	public TimeBinChartRenderer()
	{
		super();
	}
	
	/**
	 * @param marker the marker used for the points
	 * @param rendererType one of the RENDERER_* constants
	 */
	public TimeBinChartRenderer(Marker marker, int rendererType)
	{
		super(marker);
		this.rendererType = rendererType;
	}
	
	public int getRendererType()
	{
		return rendererType;
	}
	
	/* (non-Javadoc)
	 * @see cern.jdve.renderer.ScatterChartRenderer#drawLegendSymbol(java.awt.Graphics2D, int, int, cern.jdve.Style)
	 */
	@Override
	protected void drawLegendSymbol(Graphics2D g, int width, int height, Style style)
	{
		// Any other type draws no legend symbol.
		if ( RENDERER_POINTS == getRendererType() )
		{
			g.setColor(style.getFillColor());
			g.fillOval(width / 2, height / 2 - 3, 5, 5);
			g.setColor(style.getStrokeColor());
			g.setStroke(style.getStroke());
			g.drawOval(width / 2, height / 2 - 3, 5, 5);
		}
		else if ( RENDERER_LINES == getRendererType() )
		{
			g.setColor(style.getStrokeColor());
			g.setStroke(new BasicStroke(2));
			g.drawLine(3, height / 2, width - 1, height / 2);
		}
		else if ( RENDERER_LINES_POINTS == getRendererType() )
		{
			g.setColor(style.getStrokeColor());
			g.setStroke(new BasicStroke(2));
			g.drawLine(3, height / 2, width - 1, height / 2);
			g.setColor(style.getFillColor());
			g.fillOval(width / 2, height / 2 - 3, 5, 5);
			g.setColor(style.getStrokeColor());
			g.setStroke(style.getStroke());
			g.drawOval(width / 2, height / 2 - 3, 5, 5);
		}
	}
	
	@Override
	protected void draw(Graphics2D g, DisplayPoints dispPoints, Style style, DataSet dataSet)
	{
		// The literals 0, 1 and 2 match RENDERER_POINTS, RENDERER_LINES and RENDERER_LINES_POINTS,
		// and any other type draws nothing. The cast requires a TimeBinDataSet.
		if (0 == getRendererType())
		{
			drawPoints(g, style, (TimeBinDataSet)dataSet);
		}
		else if (1 == getRendererType() || 2 == getRendererType())
		{
			drawLines(g, style, (TimeBinDataSet)dataSet);
		}
	}
	
	private void drawPoints(Graphics2D g, Style style, TimeBinDataSet dataSet)
	{
		logger.log(Level.INFO, String.format("Drawing data set %1$s. Count %2$d. Y Axis %3$d.", dataSet.getName(), dataSet.getDataCount(), getYAxisIndex()));
						
		double[] xValues = dataSet.getXValues();
		double[] yValues = dataSet.getYValues();
			
		// Every bin gets a marker, including bins whose value is still NaN.
		for (int i = 0; i < dataSet.getDataCount(); i++)
		{
			int dispX = getCoordinateSystem().xToDisplay(xValues[i]);
			int dispY = getCoordinateSystem().yToDisplay(yValues[i]);
				
			getMarker().draw(g, dispX, dispY, getMarkerSize(), style, false);					
		}
	}
	
	private void drawLines(Graphics2D g, Style style, DefaultDataSet dataSet)
	{
		double[] xValues = dataSet.getXValues();
		double[] yValues = dataSet.getYValues();
		
		ArrayList<Integer> xPoints = new ArrayList<Integer>();
		ArrayList<Integer> yPoints = new ArrayList<Integer>();
		
		for (int i = 0; i < dataSet.getDataCount(); i++)
		{
			// Lines are drawn in the style's fill colour, which is set again on each pass.
			g.setColor(style.getFillColor());
			g.setStroke(style.getStroke());
			
			int dispX = getCoordinateSystem().xToDisplay(xValues[i]);
			int dispY = getCoordinateSystem().yToDisplay(yValues[i]);
			
			// Boxing to Double lets equals treat NaN as equal to NaN, which a primitive == test
			// would never do.
			if (!((Double)yValues[i]).equals(Double.NaN) )
			{
				xPoints.add(dispX);
				yPoints.add(dispY);
			}
			// The pending run is drawn when the next value is NaN, or at the last bin. Example: y
			// values 1, 2, NaN, 4, 5 give one polyline for the first two at index 1 and one for
			// the last two at index 4.
			if ( ((i < dataSet.getDataCount() - 1 ) && ((Double)yValues[i+1]).equals(Double.NaN)) || 
					( i == (dataSet.getDataCount() - 1) && (xPoints.size() > 0 && yPoints.size() > 0)  ))
			{
				g.drawPolyline(ArrayUtils.toPrimitive(xPoints.toArray(new Integer[xPoints.size()])),
						   ArrayUtils.toPrimitive(yPoints.toArray(new Integer[yPoints.size()])),
						   xPoints.size());
				xPoints.clear();
				yPoints.clear();
			}				
			
			// In the combined type, markers go only on non-NaN bins.
			if ( RENDERER_LINES_POINTS == getRendererType() && !((Double)yValues[i]).equals(Double.NaN) )
			{
				getMarker().draw(g, dispX, dispY, getMarkerSize(), style, false);
			}
		}
	}		
}
