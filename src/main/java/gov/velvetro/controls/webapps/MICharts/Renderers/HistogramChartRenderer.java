/*
 * Draws a HistogramDataSet as filled bars by tracing one polygon over its bins. Bar width in
 * pixels is the visible x span divided by the number of bins that span holds, and bins left of the
 * visible minimum are skipped. Adjacent bins share a flat top edge that steps between heights. A
 * bin whose neighbour lies more than one bar width away is closed down to the baseline, the y of
 * the visible y minimum, and the next bar starts from that baseline again.
 */
package gov.velvetro.controls.webapps.MICharts.Renderers;

import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.utils.DisplayPoints;

import gov.velvetro.controls.webapps.MICharts.DataSets.HistogramDataSet;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HistogramChartRenderer extends StairsChartRenderer
{
	private static final Logger logger = Logger.getLogger(HistogramChartRenderer.class.getName());

	@Override
	protected void drawLegendSymbol(Graphics2D g, int width, int height, Style style)
	{
		g.setColor(style.getFillColor());
		// The legend shows a filled, outlined box about half the size of the cell.
		g.fillRect(3, 3, width / 2 + 2, height / 2 + 1);
		g.setColor(style.getStrokeColor());
		g.setStroke(style.getStroke());
		g.drawRect(3, 3, width / 2 + 2, height / 2 + 1);	
	}

	@Override
	protected void draw(Graphics2D g, DisplayPoints dispPoints, Style style, DataSet dataSet)
	{
		logger.log(Level.INFO, String.format("Drawing data set %1$s. Count %2$d. Y Axis %3$d.", dataSet.getName(), dataSet.getDataCount(), getYAxisIndex()));
		
		// The cast requires a HistogramDataSet. Example: visible x from 0 to 10 with binSize 0.5
		// holds 20 bins; if that span is 400 pixels wide, barWidth is ceil(400 / 20) = 20.
		Double binsInRange = getChart().getXAxis().getVisibleRange().getLength() / ((HistogramDataSet)dataSet).getBinSize();
		Integer barWidth = (int)Math.ceil((getCoordinateSystem().xToDisplay(getChart().getXAxis().getVisibleRange().getMax()) - getCoordinateSystem().xToDisplay(getChart().getXAxis().getVisibleRange().getMin())) / binsInRange); 
		
		double[] xValues = ((HistogramDataSet)dataSet).getXValues();
		double[] yValues = ((HistogramDataSet)dataSet).getYValues();
		if ( dataSet.getDataCount() <= 0) return;
		Polygon poly = new Polygon();
		
		for (int i = 0; i < dataSet.getDataCount(); i++)
		{
			int dispX = getCoordinateSystem().xToDisplay(xValues[i]);
			int dispY = getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay(yValues[i]);
			
			if (xValues[i] >= getChart().getXAxis().getVisibleRange().getMin())
			{
				// The outline starts at the baseline below the first visible bin, and after a gap
				// a new bar starts at the baseline again; otherwise the step from the previous bin
				// has already reached this x.
				if (poly.npoints == 0)
				{
					poly.addPoint(dispX, getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay( getChart().getYAxis(getYAxisIndex()).getVisibleRange().getMin()));	
				}
				else if (poly.ypoints[poly.npoints - 1] == getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay( getChart().getYAxis(getYAxisIndex()).getVisibleRange().getMin()))
				{
					poly.addPoint(dispX, getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay( getChart().getYAxis(getYAxisIndex()).getVisibleRange().getMin()));		
				}
				
				poly.addPoint(dispX, dispY);
				
				if (i < dataSet.getDataCount()-1)
				{
					int nextdispX = getCoordinateSystem().xToDisplay(xValues[i+1]);
					// A gap wider than one bar ends this bar at its own width and drops to the
					// baseline; otherwise the top runs straight across to the next bin's x.
					if ( (nextdispX - dispX) > barWidth)
					{
						poly.addPoint(dispX + barWidth, dispY);
						poly.addPoint(dispX + barWidth, getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay( getChart().getYAxis(getYAxisIndex()).getVisibleRange().getMin()));
					}
					else
					{
						poly.addPoint(nextdispX, dispY);
					}
				}
				else
				{
					//add last point as histogram.
					poly.addPoint(dispX + barWidth, dispY);
					poly.addPoint(dispX + barWidth, getChart().getCoordinateSystem(getYAxisIndex()).yToDisplay( getChart().getYAxis(getYAxisIndex()).getVisibleRange().getMin()));
				}
			}
		}
		// Closes the outline back at its first point, so the fill and the stroke follow the same
		// path.
		poly.addPoint(poly.xpoints[0], poly.ypoints[0]);
		
		g.setColor(style.getFillColor());
		g.fillPolygon(poly);
		g.setColor(style.getStrokeColor());
		g.drawPolygon(poly);
	}
}
