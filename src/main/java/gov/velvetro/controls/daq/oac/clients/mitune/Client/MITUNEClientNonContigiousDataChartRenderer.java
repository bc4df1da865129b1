/*
 * A polyline chart renderer for the cern.jdve library that draws lines, points, both, or a filled
 * band between two data sets, chosen by rendererType. draw(Graphics2D, DataSource,
 * CoordinateSystem) dispatches by type: the line and point modes go through each data set, and the
 * band mode needs exactly two data sets that both have points in the visible window. Points whose
 * y value is NaN are left out of lines, markers and the band. drawLegendSymbol draws a matching
 * legend icon for each of the four types.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import cern.jdve.CoordinateSystem;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DisplayPoints;
import cern.jdve.utils.IndexWindow;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class MITUNEClientNonContigiousDataChartRenderer extends PolylineChartRenderer {
	private final static Logger logger = Logger.getLogger(MITUNEClientNonContigiousDataChartRenderer.class.getName());

	/** Points renderer type flag **/
	public static final int RENDERER_POINTS = 0;
	/** Lines renderer type flag **/
	public static final int RENDERER_LINES = 1;
	/** Lines and points renderer type flag **/
	public static final int RENDERER_LINES_AND_POINTS = 2;
	/** Area renderer type flag **/
	public static final int RENDERER_DIFF_AREA = 3;

	// Types of rendering
	private int rendererType = RENDERER_LINES_AND_POINTS;

	/**
	 * Kept between calls and passed back to getVisibleDataWindow each time the band is drawn.
	 */
	private DataWindow dataWindow;
	private IndexWindow indexWindow1;
	private IndexWindow indexWindow2;

	/**
	 * Keeps the default type RENDERER_LINES_AND_POINTS.
	 */
	public MITUNEClientNonContigiousDataChartRenderer() {
	}

	public MITUNEClientNonContigiousDataChartRenderer(Marker marker, int rendererType) {
		super(marker);
		this.rendererType = rendererType;
	}

	public MITUNEClientNonContigiousDataChartRenderer(int rendererType) {
		// The type is not checked; a value outside 0 to 3 draws no data and no legend symbol.
		this.rendererType = rendererType;
	}

	/**
	 * Returns the renderer type.
	 * 
	 * @return
	 *         the renderer type.
	 */
	public int getRendererType() {
		return rendererType;
	}

	/**
	 * For w=20 and h=10, the line types draw a 2-pixel line from (3,5) to (19,5), the point types
	 * a filled and outlined 5x5 circle at (10,2), and the band type a 12x6 rectangle at (3,3);
	 * lines and points draws both the line and the circle.
	 */
	protected void drawLegendSymbol(Graphics2D g, int w, int h, Style style) {
		if (RENDERER_LINES == getRendererType() || RENDERER_LINES_AND_POINTS == getRendererType()) {
			g.setColor(style.getStrokeColor());
			g.setStroke(new BasicStroke(2));
			g.drawLine(3, h / 2, w - 1, h / 2);
		}

		if (RENDERER_POINTS == getRendererType() || RENDERER_LINES_AND_POINTS == getRendererType()) {
			g.setColor(style.getFillColor());
			g.fillOval(w / 2, h / 2 - 3, 5, 5);
			g.setColor(style.getStrokeColor());
			g.setStroke(style.getStroke());
			g.drawOval(w / 2, h / 2 - 3, 5, 5);
		}

		if (RENDERER_DIFF_AREA == getRendererType()) {
			g.setColor(style.getFillColor());
			g.fillRect(3, 3, w / 2 + 2, h / 2 + 1);
			g.setColor(style.getStrokeColor());
			g.setStroke(style.getStroke());
			g.drawRect(3, 3, w / 2 + 2, h / 2 + 1);
		}
	}

	protected void draw(Graphics2D g, DataSource dataSource, CoordinateSystem coords) {
		if (RENDERER_LINES == getRendererType() || RENDERER_POINTS == getRendererType() || RENDERER_LINES_AND_POINTS == getRendererType()) {
			// Draws a series for each dataset inside datasource
			for (DataSet dataSet : dataSource.getDataSets()) {
				// Every data set must be a DefaultDataSet, or the cast throws.
				DefaultDataSet defaultDataSet = (DefaultDataSet) dataSet;
				Style style = getStyleForDataSet(dataSet);

				draw(g, style, defaultDataSet);
			}
		} else if (RENDERER_DIFF_AREA == getRendererType()) {
			dataWindow = coords.getVisibleDataWindow(dataWindow);
			// The band is drawn only when the visible window is defined and the source holds
			// exactly two data sets; otherwise nothing is drawn.
			if (dataWindow.isDefined() && dataSource.getDataSetsCount() == 2) {
				DataSet ds1 = dataSource.getDataSet(0);
				DataSet ds2 = dataSource.getDataSet(1);

				// If either data set has no points in the visible window, nothing is drawn.
				if (!ds1.getIndexWindow(dataWindow, true, indexWindow1).getXRange().isDefined())
					return;

				if (!ds2.getIndexWindow(dataWindow, true, indexWindow2).getXRange().isDefined())
					return;

				Style style = getStyleForDataSet(ds1);
				draw(g, style, (DefaultDataSet) ds1, (DefaultDataSet) ds2);
			}
		}
	}

	/*
	 * Fills the area between two data sets, using a polygon to collect points from both sets of X and Y
	 * data values
	 */
	private void draw(Graphics2D g, Style style, DefaultDataSet ds1, DefaultDataSet ds2) {
		DefaultDataSet[] dataSets = new DefaultDataSet[] { ds1, ds2 };
		Polygon polygon = new Polygon();

		// The first set is added left to right and the second right to left, so the outline runs
		// along one curve and back along the other; ds1 (0,1),(1,2) and ds2 (0,0),(1,0) give
		// (0,1),(1,2),(1,0),(0,0) in display coordinates.
		for (int l = 0; l < dataSets.length; l++) {
			DefaultDataSet dataSet = dataSets[l];
			double[] xData = dataSet.getXValues();
			double[] yData = dataSet.getYValues();

			if (l == 0) {
				for (int i = 0; i < dataSet.getDataCount(); i++) {
					int xd = getCoordinateSystem().xToDisplay(xData[i]);
					int yd = getCoordinateSystem().yToDisplay(yData[i]);

					// Double.equals compares canonical bits, so NaN equals Double.NaN here and NaN
					// points are dropped.
					if (!Double.valueOf(yData[i]).equals(Double.NaN))
						polygon.addPoint(xd, yd);
				}
			} else {
				for (int i = dataSet.getDataCount() - 1; i >= 0; i--) {
					int xd = getCoordinateSystem().xToDisplay(xData[i]);
					int yd = getCoordinateSystem().yToDisplay(yData[i]);

					if (!Double.valueOf(yData[i]).equals(Double.NaN))
						polygon.addPoint(xd, yd);
				}
			}
		}

		// With fewer than three points there is no area to fill; otherwise the first point is
		// appended again to close the outline.
		if (polygon.npoints > 2) {
			polygon.addPoint(polygon.xpoints[0], polygon.ypoints[0]);
			g.setColor(style.getFillColor());
			g.setStroke(style.getStroke());
			g.fillPolygon(polygon);
		}
	}

	protected void draw(Graphics2D g, DisplayPoints displayPoints, Style style, DataSet dataSet) {

	}

	private void draw(Graphics2D g, Style style, DefaultDataSet defaultDataSet) {
		double[] xData = defaultDataSet.getXValues();
		double[] yData = defaultDataSet.getYValues();

		ArrayList<Integer> xDataPoint = new ArrayList<Integer>();
		ArrayList<Integer> yDataPoint = new ArrayList<Integer>();

		// Non-NaN points are collected and drawn as a single polyline at the last index, so the
		// points on either side of a NaN are joined directly.
		for (int i = 0; i < defaultDataSet.getDataCount(); i++) {
			int xd = getCoordinateSystem().xToDisplay(xData[i]);
			int yd = getCoordinateSystem().yToDisplay(yData[i]);

			if (RENDERER_LINES == getRendererType() || RENDERER_LINES_AND_POINTS == getRendererType()) {
				if (!Double.valueOf(yData[i]).equals(Double.NaN)) {
					xDataPoint.add(xd);
					yDataPoint.add(yd);
				}

				if (i == defaultDataSet.getDataCount() - 1) {
					// If every y value is NaN, no line is drawn.
					if (xDataPoint.size() > 0 && yDataPoint.size() > 0) {
						g.drawPolyline(
								ArrayUtils.toPrimitive(xDataPoint.toArray(new Integer[xDataPoint.size()])),
								ArrayUtils.toPrimitive(yDataPoint.toArray(new Integer[yDataPoint.size()])),
								xDataPoint.size());

						xDataPoint.clear();
						yDataPoint.clear();
					}
				}
			}

			if (RENDERER_POINTS == getRendererType() || RENDERER_LINES_AND_POINTS == getRendererType()) {
				// Markers are drawn one at a time, at the display position of each non-NaN point.
				if (!Double.valueOf(yData[i]).equals(Double.NaN))
					getMarker().draw(g, xd, yd, getMarkerSize(), style, false);
			}
		}
	}
}
