/*
 * Grid for a cern.jdve chart that draws evenly spaced lines across the chart's plot rectangle,
 * vertical for X_GRID and horizontal for Y_GRID. draw fetches the chart from the plot on each
 * call, paints only major lines in the plot's secondary color, and restores the stroke and color
 * it changed.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.Grid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

public class RTPPlotGrid extends Grid
{
	private int gridType;
	private RTPPlot plot;
	private RTPPlotChart chart;
	/**
	 * Number of equal divisions; gridDivs - 1 interior lines are drawn, and none when it is 1 or
	 * less.
	 */
	private int gridDivs;
	public static final int X_GRID = 1;
	public static final int Y_GRID = 0;
	
	public RTPPlotGrid(RTPPlot tmpPlot, int type, int divs)
	{
		gridDivs = divs;
		gridType = type;
		plot = tmpPlot;
	}
	
	@Override
	public void draw(Graphics2D graphics) 
	{
		// The chart is looked up on each draw, and nothing is drawn while the plot has none.
		chart = plot.getChart();
		
		if(chart != null)
		{
			if (isMajorLineVisible() || isMinorLineVisible())
			{
				Rectangle rect = chart.getArea().getPlotRect();
				Stroke oldStroke = graphics.getStroke();
				Color oldColor = graphics.getColor();
	
				if (isMajorLineVisible())
				{
					graphics.setStroke(getMajorStroke());
					graphics.setColor(plot.getSecondaryColor());
					drawLines(graphics, rect);
				}
	
				graphics.setStroke(oldStroke);
				graphics.setColor(oldColor);
			}
		}
	}
	
	public void repaintGrid()
	{
		// Paints directly on the plot's Graphics, outside the normal repaint cycle.
		this.draw((Graphics2D)plot.getGraphics());
	}
	
	private void drawLines(Graphics2D graphics, Rectangle rect)
	{
		if(gridType == RTPPlotGrid.X_GRID)
		{
			drawVerticalLines(graphics, rect);
		}
		else if(gridType == RTPPlotGrid.Y_GRID)
		{
			drawHorizontalLines(graphics, rect);
		}
	}
	
	private void drawHorizontalLines(Graphics2D graphics, Rectangle rect)
	{
		for(int i=1; i<gridDivs; i++)
		{
			// With gridDivs 4 and a plot rectangle at y 10 with height 200, lines fall at y 61,
			// 111 and 161.
			graphics.drawLine((rect.x+1), (int)(rect.y+1+(rect.height*(i*1.0/this.gridDivs))),
					(rect.x+rect.width-1), (int)(rect.y+1+(rect.height*(i*1.0/this.gridDivs))));
		}
	}
	
	private void drawVerticalLines(Graphics2D graphics, Rectangle rect)
	{
		for(int i=1; i<gridDivs; i++)
		{
			// Lines run from bottom to top at x = rect.x + width * i / gridDivs, truncated to int;
			// unlike the horizontal lines, no 1-pixel offset is added.
			graphics.drawLine((int)(rect.x+rect.width*(i*1.0/this.gridDivs)), (rect.y+rect.height-1),
					(int)(rect.x+rect.width*(i*1.0/this.gridDivs)), (rect.y+1));
		}
	}
}
