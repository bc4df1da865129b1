/*
 * Stand-in for cern.jdve.ChartRenderer of the JDVE charting library (not served by any registry).
 * Draws the data sets of its data source against the X axis and one Y axis of its chart, each
 * data set with its style. This base draws each set as a plain polyline.
 */
package cern.jdve;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.DataSetListener;
import cern.jdve.event.DataSourceListener;
import cern.jdve.renderer.AreaChartRenderer;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.BooleanChartRenderer;
import cern.jdve.renderer.ContourChartRenderer;
import cern.jdve.renderer.DiffAreaChartRenderer;
import cern.jdve.renderer.HiLoRenderer;
import cern.jdve.renderer.ImpulsesChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DisplayPoints;

public class ChartRenderer {
	public static final int SCATTER = 1;
	public static final int POLYLINE = 2;
	public static final int AREA = 3;
	public static final int BAR = 4;
	public static final int STAIRS = 5;
	public static final int IMPULSES = 6;
	public static final int DIFF_AREA = 7;
	public static final int HILO = 8;
	public static final int CONTOUR = 9;
	public static final int BOOLEAN = 10;

	private Chart chart;
	private int yAxisIndex;
	private DataSource dataSource = new DefaultDataSource();
	private final List<Style> styles = new ArrayList<Style>();
	private boolean visible = true;
	private boolean visibleInLegend = true;
	private final java.util.Map<String, cern.jdve.graphic.DefaultRenderingHint> pointHints = new java.util.HashMap<String, cern.jdve.graphic.DefaultRenderingHint>();
	private final java.util.Map<String, cern.jdve.graphic.DefaultDataAnnotation> pointAnnotations = new java.util.HashMap<String, cern.jdve.graphic.DefaultDataAnnotation>();
	private cern.jdve.graphic.DefaultDataAnnotation dataAnnotation;
	private final java.util.Map<DataSet, cern.jdve.graphic.DefaultRenderingHint> hints = new java.util.HashMap<DataSet, cern.jdve.graphic.DefaultRenderingHint>();
	/** Repaints the chart when a data set of the data source changes. */
	private final DataSetListener dataListener = e -> {
		if (chart != null)
			chart.repaintChart();
	};
	/** Listens to the sets of the data source, the ones it gains too, and repaints. */
	private final DataSourceListener sourceListener = e -> {
		listen();
		dataListener.dataSetChanged(null);
	};

	{
		dataSource.addDataSourceListener(sourceListener);
	}

	/** A new renderer of the given type (see the constants). */
	public static ChartRenderer create(int type) {
		switch (type) {
		case SCATTER:
			return new ScatterChartRenderer();
		case POLYLINE:
			return new PolylineChartRenderer();
		case AREA:
			return new AreaChartRenderer();
		case BAR:
			return new BarChartRenderer();
		case STAIRS:
			return new StairsChartRenderer();
		case IMPULSES:
			return new ImpulsesChartRenderer();
		case DIFF_AREA:
			return new DiffAreaChartRenderer();
		case HILO:
			return new HiLoRenderer();
		case CONTOUR:
			return new ContourChartRenderer();
		case BOOLEAN:
			return new BooleanChartRenderer();
		default:
			throw new IllegalArgumentException("Unknown renderer type " + type);
		}
	}

	public Chart getChart() {
		return chart;
	}

	void connect(Chart chart, int yAxisIndex) {
		this.chart = chart;
		this.yAxisIndex = yAxisIndex;
	}

	public int getYAxisIndex() {
		return yAxisIndex;
	}

	public CoordinateSystem getCoordinateSystem() {
		return chart == null ? null : chart.getCoordinateSystem(yAxisIndex);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		if (this.dataSource != null)
			this.dataSource.removeDataSourceListener(sourceListener);
		this.dataSource = dataSource;
		if (dataSource != null) {
			dataSource.addDataSourceListener(sourceListener);
			listen();
		}
		changed();
	}

	private void listen() {
		for (DataSet ds : dataSource.getDataSets()) {
			ds.removeDataSetListener(dataListener);
			ds.addDataSetListener(dataListener);
		}
	}

	/** The first data set of the data source, or null. */
	public DataSet getDataSet() {
		return dataSource == null || dataSource.getDataSetsCount() == 0 ? null : dataSource.getDataSet(0);
	}

	/** Makes the data set the only one of a new data source. */
	public void setDataSet(DataSet dataSet) {
		setDataSource(new DefaultDataSource(dataSet));
	}

	private void changed() {
		if (chart != null) {
			chart.getLegend().update();
			chart.repaintChart();
		}
	}

	/** The style of the data set at the index; a default style from the chart's colours when unset. */
	public Style getStyle(int index) {
		while (styles.size() <= index)
			styles.add(null);
		Style s = styles.get(index);
		if (s == null) {
			Color[] colors = chart != null ? chart.getDefaultColors()
					: new Color[] { Color.BLUE, Color.RED, Color.GREEN.darker(), Color.MAGENTA };
			s = new Style(new BasicStroke(1f), colors[index % colors.length], colors[index % colors.length]);
			styles.set(index, s);
		}
		return s;
	}

	public void setStyle(int index, Style style) {
		while (styles.size() <= index)
			styles.add(null);
		styles.set(index, style);
		changed();
	}

	public Style[] getStyles() {
		Style[] s = new Style[styles.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = getStyle(i);
		return s;
	}

	public void setStyles(Style[] list) {
		styles.clear();
		for (Style s : list)
			styles.add(s);
		changed();
	}

	/** The data set is drawn with the hint's style instead of the renderer's (null removes it). */
	public void setRenderingHint(DataSet dataSet, cern.jdve.graphic.DefaultRenderingHint hint) {
		if (hint == null)
			hints.remove(dataSet);
		else
			hints.put(dataSet, hint);
		changed();
	}

	public cern.jdve.graphic.DefaultRenderingHint getRenderingHint(DataSet dataSet) {
		return hints.get(dataSet);
	}

	/** The point at the index of the data set is drawn with the hint's style (null removes it). */
	public void setRenderingHint(DataSet dataSet, int index, cern.jdve.graphic.DefaultRenderingHint hint) {
		String key = pointKey(dataSet, index);
		if (hint == null)
			pointHints.remove(key);
		else
			pointHints.put(key, hint);
		changed();
	}

	public cern.jdve.graphic.DefaultRenderingHint getRenderingHint(DataSet dataSet, int index) {
		return pointHints.get(pointKey(dataSet, index));
	}

	private static String pointKey(DataSet dataSet, int index) {
		return System.identityHashCode(dataSet) + ":" + index;
	}

	/** The annotation shown on every point. */
	public void setDataAnnotation(cern.jdve.graphic.DefaultDataAnnotation annotation) {
		dataAnnotation = annotation;
	}

	public cern.jdve.graphic.DefaultDataAnnotation getDataAnnotation() {
		return dataAnnotation;
	}

	/** The annotation shown on one point. */
	public void setDataAnnotation(DataSet dataSet, int index, cern.jdve.graphic.DefaultDataAnnotation annotation) {
		pointAnnotations.put(pointKey(dataSet, index), annotation);
	}

	public cern.jdve.graphic.DefaultDataAnnotation getDataAnnotation(DataSet dataSet, int index) {
		cern.jdve.graphic.DefaultDataAnnotation a = pointAnnotations.get(pointKey(dataSet, index));
		return a != null ? a : dataAnnotation;
	}

	/** The type constant of a renderer (0 for a type this class does not know). */
	public static int getRendererType(ChartRenderer r) {
		if (r instanceof PolylineChartRenderer)
			return POLYLINE;
		if (r instanceof ScatterChartRenderer)
			return SCATTER;
		if (r instanceof AreaChartRenderer)
			return AREA;
		if (r instanceof BarChartRenderer)
			return BAR;
		if (r instanceof BooleanChartRenderer)
			return BOOLEAN;
		if (r instanceof StairsChartRenderer)
			return STAIRS;
		if (r instanceof ImpulsesChartRenderer)
			return IMPULSES;
		if (r instanceof DiffAreaChartRenderer)
			return DIFF_AREA;
		if (r instanceof HiLoRenderer)
			return HILO;
		if (r instanceof ContourChartRenderer)
			return CONTOUR;
		return 0;
	}

	public Style getStyleForDataSet(DataSet dataSet) {
		if (hints.containsKey(dataSet))
			return hints.get(dataSet).getStyle();
		int i = dataSource == null ? -1 : dataSource.indexOf(dataSet);
		return getStyle(Math.max(i, 0));
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public boolean isVisibleInLegend() {
		return visibleInLegend;
	}

	public void setVisibleInLegend(boolean v) {
		visibleInLegend = v;
		changed();
	}

	/** Whether zooming to the window is allowed: it must have a length in both directions. */
	public boolean acceptsRange(DataWindow window) {
		return window.getXRange().getLength() > 0 && window.getYRange().getLength() > 0;
	}

	/** Draws all visible data sets of the data source. */
	public void draw(Graphics2D g) {
		if (chart != null && dataSource != null)
			draw(g, dataSource, getCoordinateSystem());
	}

	protected void draw(Graphics2D g, DataSource source, CoordinateSystem coord) {
		DataSet[] sets = source.getDataSets();
		for (int i = 0; i < sets.length; i++) {
			DataSet ds = sets[i];
			if (!ds.isVisible())
				continue;
			int n = ds.getDataCount();
			int[] xs = new int[n], ys = new int[n];
			for (int k = 0; k < n; k++) {
				xs[k] = coord.xToDisplay(ds.getX(k));
				ys[k] = coord.yToDisplay(ds.getY(k));
			}
			draw(g, new DisplayPoints(ds, xs, ys), hints.containsKey(ds) ? hints.get(ds).getStyle() : getStyle(i), ds);
		}
	}

	/** Draws one data set from its display points. */
	protected void draw(Graphics2D g, DisplayPoints points, Style style, DataSet dataSet) {
		if (!style.isStrokeOn())
			return;
		g.setStroke(style.getStroke());
		g.setColor(style.getStrokeColor());
		g.drawPolyline(points.getXValues(), points.getYValues(), points.size());
	}

	/** Draws the legend symbol of a style in a width by height box. */
	protected void drawLegendSymbol(Graphics2D g, int width, int height, Style style) {
		g.setStroke(style.getStroke());
		g.setColor(style.getStrokeColor());
		g.drawLine(0, height / 2, width, height / 2);
	}
}
