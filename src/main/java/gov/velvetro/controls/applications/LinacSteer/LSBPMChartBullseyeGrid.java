/*
 * Paints the chart's bullseye in place of grid lines. It tints the plot area faint red, clears the
 * inside of the aperture circle to white, outlines that circle in red, then draws a black
 * tolerance ellipse around the nominal. Every draw reads the radius, nominal, tolerances and
 * coordinate system 0 afresh from the owning chart, so the bullseye follows zooms and changed
 * values. Stroke and colour are saved and restored around the drawing, but the clip and font set
 * here are not.
 */
package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class LSBPMChartBullseyeGrid extends Grid
{
	private LSBPMChart bpmChart;
	
	public LSBPMChartBullseyeGrid(LSBPMChart bpmChart)
	{
		setBPMChart(bpmChart);
	}
	
	public void draw(Graphics2D g)
	{
		// Turn on Anti Aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Nothing is drawn without an owning chart, or when both major and minor lines are turned
		// off.
		if (getBPMChart() == null || (!(this.isMajorLineVisible()) && !(this.isMinorLineVisible())) )
		{
			return;
		}

		Stroke storedStroke = g.getStroke();
		Color storedColor = g.getColor();
		
		// The aperture must be painted first: its tinted fill covers the whole plot area and would
		// hide the ellipse if drawn after it.
		drawAperture(g);
		drawBullseye(g);
		
		g.setStroke(storedStroke);
		g.setColor(storedColor);
	}
	
	private void drawAperture(Graphics2D g)
	{
		Point center = new Point(getBPMChart().getCoordinateSystem(0).xToDisplay(0),getBPMChart().getCoordinateSystem(0).yToDisplay(0));
		
		// Full diameter in pixels, the distance between +r and -r, which is why the oval below
		// offsets by half. For example, radius 10 at 5 pixels per unit gives 100 pixels, with the
		// oval starting 50 pixels left of the origin.
		int hWidth = Math.abs(getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getApertureRadias().doubleValue()) - getBPMChart().getCoordinateSystem(0).xToDisplay(0 - getBPMChart().getApertureRadias().doubleValue()));
		int hHeight = Math.abs(getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getApertureRadias().doubleValue()) - getBPMChart().getCoordinateSystem(0).yToDisplay(0 - getBPMChart().getApertureRadias().doubleValue()));
		
		Rectangle plotRect = getBPMChart().getArea().getPlotRect();

		g.setStroke(new BasicStroke(2f));
		g.setClip(plotRect.x, plotRect.y, plotRect.width, plotRect.height);
		
		// Paint the background
		g.setColor(new Color(255,0,0,25));
		g.fillRect(plotRect.x, plotRect.y, plotRect.width, plotRect.height);
		
		// Paint the space inside the aperture.
		g.setColor(Color.WHITE);
		g.fillOval(center.x-(hWidth/2), center.y-(hHeight/2), hWidth, hHeight);
		
		// Paint the aperture.
		g.setColor(Color.RED);
		g.drawOval(center.x-(hWidth/2), center.y-(hHeight/2), hWidth, hHeight);
	}
	
	private void drawBullseye(Graphics2D g)
	{
		// Center on the nominal.
		Point center = new Point(getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()),getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()));
		
		// Tolerances in display units.
		int hWidth = Math.abs(getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()) - getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()-getBPMChart().getXTolerance().doubleValue()));
		// Unlike drawAperture, these are half-axes, the pixel distance from the nominal to the
		// nominal minus one tolerance. For example, tolerance 0.5 at 40 pixels per unit gives 20,
		// and the oval is drawn 40 pixels wide.
		int hHeight = Math.abs(getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()) - getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()-getBPMChart().getYTolerance().doubleValue()));
		
		// Get the plot area and set the clip.
		Rectangle plotRect = getBPMChart().getArea().getPlotRect();
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1f));
		g.setClip(plotRect.x, plotRect.y, plotRect.width, plotRect.height);
		g.setFont(new Font("Arial", Font.PLAIN, 10));
		g.drawOval(center.x-hWidth, center.y-hHeight, hWidth*2, hHeight*2);
	}
	
	public void repaintGrid()
	{
		// Paints straight onto the chart's current graphics, outside the chart's normal paint
		// cycle.
		draw((Graphics2D)getBPMChart().getGraphics());
	}

	public LSBPMChart getBPMChart()
	{
		return bpmChart;
	}

	public void setBPMChart(LSBPMChart bpmChart)
	{
		this.bpmChart = bpmChart;
	}
}
