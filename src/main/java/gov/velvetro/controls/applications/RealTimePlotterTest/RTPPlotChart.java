package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.Chart;
import cern.jdve.ChartDecoration;
import cern.jdve.ChartRenderer;
import cern.jdve.Legend;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.scale.LogarithmicStepsDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * The chart of one plot: one renderer, data set and Y axis per trace, the trace legend, the
 * grids, the zoom interactor and the comments (time markers and notes placed by the user).
 */
public class RTPPlotChart extends Chart {

	private static final long serialVersionUID = 1L;

	/** Where the newest point sits in the X window after a shift: a quarter from the left. */
	private static final double X_SHIFT_FRACTION = 0.25;

	private final RTPPlot plot;
	private final RTPPlotZoomInteractor zoomInteractor;
	private final RTPPlotPopupMenu popupMenu;
	private DefaultDataSet[] dataSets = new DefaultDataSet[0];
	private Color[] traceColors = new Color[0];
	private Integer[] traceWeights = new Integer[0];
	private boolean zoomedIn = false;

	public RTPPlotChart(RTPPlot plot) {
		this.plot = plot;
		setBackground(plot.getBackground());
		setXGrid(new RTPPlotGrid(plot, RTPPlotGrid.X_GRID, 10));
		setYGrid(new RTPPlotGrid(plot, RTPPlotGrid.Y_GRID, 10));
		setLegend(new RTPPlotLegend(plot), Legend.EAST);
		zoomInteractor = new RTPPlotZoomInteractor(plot);
		addInteractor(zoomInteractor);
		popupMenu = new RTPPlotPopupMenu(plot);
		getArea().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					popupMenu.showPopupMenu(e.getX(), e.getY());
			}
		});
	}

	public RTPPlot getPlot() {
		return plot;
	}

	@Override
	public RTPPlotLegend getLegend() {
		return (RTPPlotLegend) super.getLegend();
	}

	public RTPPlotZoomInteractor getZoomInteractor() {
		return zoomInteractor;
	}

	public boolean isZoomedIn() {
		return zoomedIn;
	}

	public void setZoomedIn(boolean zoomedIn) {
		this.zoomedIn = zoomedIn;
	}

	public double getXShiftFraction() {
		return X_SHIFT_FRACTION;
	}

	public DefaultDataSet[] getDataSets() {
		return dataSets;
	}

	/**
	 * One renderer per trace on its own Y axis. Types: 1 line, 2 line with points, 3 points,
	 * 4 bars; a trace without a type is drawn as a line.
	 */
	public void setTraces(String[] traceNames, Integer[] traceTypes) {
		removeAllRenderers();
		while (getYAxisCount() < traceNames.length)
			addYAxis(false, false);
		for (int i = 0; i < traceNames.length; i++) {
			int type = i < traceTypes.length && traceTypes[i] != null ? traceTypes[i] : 1;
			ChartRenderer renderer;
			switch (type) {
			case 2:
				renderer = new PolylineChartRenderer(MarkerFactory.getMarker(MarkerFactory.SQUARE), 3);
				break;
			case 3:
				renderer = new ScatterChartRenderer(MarkerFactory.getMarker(MarkerFactory.SQUARE), 3);
				break;
			case 4:
				renderer = new BarChartRenderer();
				break;
			default:
				renderer = new PolylineChartRenderer();
			}
			addRenderer(i, renderer);
		}
	}

	/**
	 * An empty data set per trace, sized for the points of one window: timeRange in ms at
	 * rate points a second.
	 */
	public void setDataSets(String[] traceNames, Double timeRange, Integer rate) {
		int capacity = (int) Math.max(16, timeRange / 1000.0 * Math.max(1, rate) + 1);
		dataSets = new DefaultDataSet[traceNames.length];
		for (int i = 0; i < traceNames.length; i++) {
			dataSets[i] = new DefaultDataSet(traceNames[i], capacity, true);
			if (i < getRenderersCount())
				getRenderer(i).setDataSet(dataSets[i]);
		}
	}

	public void setTraceColors(Color[] colors) {
		traceColors = colors;
		applyStyles();
		for (int i = 0; i < colors.length && i < 6; i++)
			getLegend().setLegendItemColor(i, colors[i]);
	}

	public void setTraceWeights(Integer[] weights) {
		traceWeights = weights;
		applyStyles();
	}

	private void applyStyles() {
		for (int i = 0; i < getRenderersCount(); i++) {
			Color c = i < traceColors.length ? traceColors[i] : Color.BLUE;
			float w = i < traceWeights.length && traceWeights[i] != null ? traceWeights[i] : 1;
			getRenderer(i).setStyle(0, new Style(new BasicStroke(w), c, c));
			getYScale(i).setForegroundColor(c);
		}
	}

	/**
	 * Fixed Y range per trace; a range with equal ends (left blank) is automatic. A LOG range
	 * type gives a logarithmic axis.
	 */
	public void setYRanges(Double[][] ranges, String[] rangeTypes) {
		for (int i = 0; i < ranges.length && i < getYAxisCount(); i++) {
			boolean log = i < rangeTypes.length && "LOG".equals(rangeTypes[i]);
			getYAxis(i).setLogarithmic(log);
			getYScale(i).setStepsDefinition(log ? new LogarithmicStepsDefinition() : new DefaultStepsDefinition());
			double min = ranges[i][0], max = ranges[i][1];
			if (min == max) {
				getYAxis(i).setAutoRange(true);
				getYAxis(i).setAutoVisibleRange(true);
			} else {
				getYAxis(i).setAutoRange(false);
				getYAxis(i).setAutoVisibleRange(false);
				getYAxis(i).setRange(Math.min(min, max), Math.max(min, max));
				getYAxis(i).setVisibleRange(Math.min(min, max), Math.max(min, max));
			}
		}
	}

	/** The X range, and the visible range too when visibleToo is set. */
	public void setXRange(double min, double max, boolean visibleToo) {
		getXAxis().setAutoRange(false);
		getXAxis().setRange(min, max);
		if (visibleToo) {
			getXAxis().setAutoVisibleRange(false);
			getXAxis().setVisibleRange(min, max);
		}
	}

	/**
	 * Sets the X window to [min, max]. While the newest point of the first trace is at or past
	 * max, the window first moves on so that the point sits at the shift fraction of it.
	 */
	public void shiftXRange(double min, double max, boolean visibleToo) {
		double length = max - min;
		if (dataSets.length > 0 && dataSets[0].getDataCount() > 0) {
			double last = dataSets[0].getX(dataSets[0].getDataCount() - 1);
			if (last >= max) {
				min = last - length * X_SHIFT_FRACTION;
				max = min + length;
			}
		}
		setXRange(min, max, visibleToo);
		repaintChart(false);
	}

	/** A time marker at the current time. */
	public void addComment(String text) {
		DataIndicator marker = new DataIndicator(DataIndicator.X_VALUE, new Date().getTime(), text);
		marker.setStyle(new Style(plot.getSecondaryColor()));
		addDecoration(marker);
		repaintChart(false);
	}

	/** A note at the given place (data coordinates when dataCoordinates is set, else pixels). */
	public void addComment(String text, int x, int y, boolean dataCoordinates) {
		addDecoration(new ChartAnnotation(text, x, y, dataCoordinates));
		repaintChart(false);
	}

	/** Gives the time markers the plot's current secondary colour. */
	public void updateComments() {
		for (ChartDecoration d : getDecorations())
			if (d instanceof DataIndicator)
				((DataIndicator) d).setStyle(new Style(plot.getSecondaryColor()));
	}

	/** Zoom state starts over for a new setup. */
	public void updateInteractors() {
		zoomInteractor.clearZoomList();
		zoomedIn = false;
	}

	public void updateLegends() {
		getLegend().setBackground(plot.getSecondaryColor());
		getLegend().revalidate();
		getLegend().repaint();
	}

	/** Takes over the plot's colours and redraws. */
	public void update() {
		setBackground(plot.getBackground());
		getArea().setBackground(plot.getBackground());
		updateComments();
		repaintChart(true);
	}

	public void repaintChart() {
		repaintChart(false);
	}

	/** Redraws the chart; with rescale the automatic axes are first fitted to the data. */
	public void repaintChart(boolean rescale) {
		if (rescale)
			rescale();
		getArea().repaint();
		repaint();
	}
}
