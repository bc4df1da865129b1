/*
 * Stand-in for cern.jdve.Chart of the JDVE charting library (not served by any registry).
 * A Swing component with an X axis, one or more Y axes with their scales and grids, renderers
 * (each drawing the data sets of its data source against one Y axis), interactors, decorations,
 * a legend, a header and a footer. Automatic axis ranges follow the data of the renderers.
 */
package cern.jdve;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.PointsSelectionListener;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DataWindow;

public class Chart extends JComponent {
	private static final long serialVersionUID = 1L;

	private final Axis xAxis = new Axis(Axis.X_AXIS);
	private final List<Axis> yAxes = new ArrayList<Axis>();
	private Scale xScale = new Scale();
	private final List<Scale> yScales = new ArrayList<Scale>();
	private Grid xGrid = new Grid();
	private final List<Grid> yGrids = new ArrayList<Grid>();
	private final List<ChartRenderer> renderers = new CopyOnWriteArrayList<ChartRenderer>();
	private final List<ChartInteractor> interactors = new CopyOnWriteArrayList<ChartInteractor>();
	private final List<ChartDecoration> decorations = new CopyOnWriteArrayList<ChartDecoration>();
	private final List<PointsSelectionListener> selectionListeners = new CopyOnWriteArrayList<PointsSelectionListener>();
	private final ChartArea area = new ChartArea(this);
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final InteractorsToolbar interactorsToolbar = new InteractorsToolbar();
	private final EditionManager editionManager = new EditionManager(this);
	private Legend legend = new Legend();
	private String legendPosition = Legend.EAST;
	private boolean legendVisible;
	private JComponent header;
	private JComponent footer;
	private final JLabel headerLabel = new JLabel("", SwingConstants.CENTER);
	private DataRangePolicy dataRangePolicy = new DataRangePolicy() {
		@Override
		public DataRange computeDataRange(Chart chart, Axis axis, DataRange range) {
			return chart.getDataRange(axis);
		}
	};
	private Color[] defaultColors = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN,
			Color.DARK_GRAY, Color.PINK, Color.YELLOW, Color.GREEN, Color.GRAY, new Color(128, 0, 128), new Color(0, 128, 128),
			new Color(128, 64, 0), Color.BLACK, Color.LIGHT_GRAY };
	private int renderingType = ChartRenderer.POLYLINE;
	private boolean antiAliasing;
	private boolean antiAliasingText;
	private boolean autoAntiAliasing;
	private boolean adjusting;
	private boolean realTime;
	private boolean redrawAll;
	private boolean shiftScroll;

	public Chart() {
		this(true);
	}

	/** With the tool bar, the interactors' buttons show above the plot. */
	public Chart(boolean withToolbar) {
		setLayout(new BorderLayout());
		legend.setChart(this);
		xScale.connect(this, xAxis);
		xGrid.connect(this, xAxis);
		addYAxis(false, true);
		mainPanel.add(area, BorderLayout.CENTER);
		if (withToolbar)
			mainPanel.add(interactorsToolbar, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
		setPreferredSize(new java.awt.Dimension(400, 300));
	}

	// ---- axes, scales, grids

	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return getYAxis(0);
	}

	public Axis getYAxis(int index) {
		return yAxes.get(index);
	}

	public int getYAxisCount() {
		return yAxes.size();
	}

	/** 0 for the X axis, else the index of the Y axis (-1 if not of this chart). */
	public int getAxisIndex(Axis axis) {
		return axis == xAxis ? 0 : yAxes.indexOf(axis);
	}

	/** Adds a Y axis with its scale and grid; returns its index. */
	public int addYAxis(boolean scaleVisible, boolean gridVisible) {
		Axis a = new Axis(Axis.Y_AXIS);
		Scale s = new Scale();
		s.connect(this, a);
		Grid g = new Grid();
		g.connect(this, a);
		g.setVisible(gridVisible);
		yAxes.add(a);
		yScales.add(s);
		yGrids.add(g);
		return yAxes.size() - 1;
	}

	public Scale getXScale() {
		return xScale;
	}

	public void setXScale(Scale scale) {
		xScale = scale;
		scale.connect(this, xAxis);
	}

	public Scale getYScale() {
		return getYScale(0);
	}

	public Scale getYScale(int index) {
		return yScales.get(index);
	}

	public void setYScale(Scale scale) {
		setYScale(0, scale);
	}

	public void setYScale(int index, Scale scale) {
		yScales.set(index, scale);
		scale.connect(this, yAxes.get(index));
	}

	Scale getScale(Axis axis) {
		return axis == xAxis ? xScale : yScales.get(yAxes.indexOf(axis));
	}

	public void setXScaleTitle(String title) {
		xScale.setTitle(title);
	}

	public void setYScaleTitle(String title) {
		getYScale().setTitle(title);
	}

	public void setXScaleVisible(boolean v) {
		xScale.setVisible(v);
	}

	public void setYScaleVisible(boolean v) {
		getYScale().setVisible(v);
	}

	public Grid getXGrid() {
		return xGrid;
	}

	public void setXGrid(Grid grid) {
		grid.setVisible(xGrid.isVisible());
		xGrid = grid;
		grid.connect(this, xAxis);
	}

	public Grid getYGrid() {
		return getYGrid(0);
	}

	public Grid getYGrid(int index) {
		return yGrids.get(index);
	}

	public void setYGrid(Grid grid) {
		setYGrid(0, grid);
	}

	public void setYGrid(int index, Grid grid) {
		grid.setVisible(yGrids.get(index).isVisible());
		yGrids.set(index, grid);
		grid.connect(this, yAxes.get(index));
	}

	List<Grid> getGrids() {
		List<Grid> all = new ArrayList<Grid>(yGrids);
		all.add(0, xGrid);
		return all;
	}

	public void setXGridVisible(boolean v) {
		xGrid.setVisible(v);
	}

	public void setYGridVisible(boolean v) {
		getYGrid().setVisible(v);
	}

	public void setXRange(double min, double max) {
		xAxis.setRange(min, max);
	}

	public void setYRange(double min, double max) {
		getYAxis().setRange(min, max);
	}

	// ---- ranges

	public DataRangePolicy getDataRangePolicy() {
		return dataRangePolicy;
	}

	public void setDataRangePolicy(DataRangePolicy policy) {
		dataRangePolicy = policy;
	}

	/** The range of the data of the renderers drawn against the axis. */
	public DataRange getDataRange(Axis axis) {
		DataRange r = new DataRange();
		for (ChartRenderer ren : renderers) {
			if (axis != xAxis && getYAxis(ren.getYAxisIndex()) != axis)
				continue;
			DataSource ds = ren.getDataSource();
			if (ds == null)
				continue;
			for (DataSet set : ds.getDataSets())
				if (set.getDataCount() > 0)
					r.add(axis == xAxis ? set.getXRange() : set.getYRange());
		}
		return r;
	}

	void updateRanges() {
		xAxis.updateAutoRange(dataRangePolicy.computeDataRange(this, xAxis, getDataRange(xAxis)));
		for (Axis a : yAxes)
			a.updateAutoRange(dataRangePolicy.computeDataRange(this, a, getDataRange(a)));
	}

	/** Shows the window on the X axis and the given Y axis. */
	public void zoom(int yAxisIndex, DataWindow window) {
		xAxis.setVisibleRange(window.getXRange());
		getYAxis(yAxisIndex).setVisibleRange(window.getYRange());
	}

	/** Gives the axes back to their automatic ranges. */
	public void rescale() {
		xAxis.setAutoRange(true);
		xAxis.setAutoVisibleRange(true);
		for (Axis a : yAxes) {
			a.setAutoRange(true);
			a.setAutoVisibleRange(true);
		}
		repaintChart();
	}

	/** Keeps the axis of the given type of the other chart on the same visible range as this one's. */
	public void synchronizeAxis(final Chart other, int axisType, boolean status) {
		if (!status)
			return;
		final Axis mine = axisType == Axis.X_AXIS ? xAxis : getYAxis();
		final Axis theirs = axisType == Axis.X_AXIS ? other.getXAxis() : other.getYAxis();
		mine.addAxisListener(e -> {
			if (!theirs.getVisibleRange().equals(mine.getVisibleRange())) {
				theirs.setVisibleRange(mine.getVisibleRange().getMin(), mine.getVisibleRange().getMax());
				other.repaintChart();
			}
		});
	}

	public CoordinateSystem getCoordinateSystem() {
		return getCoordinateSystem(0);
	}

	public CoordinateSystem getCoordinateSystem(int yAxisIndex) {
		return new CoordinateSystem(this, yAxisIndex);
	}

	// ---- renderers and data

	private static final ChartRenderer[] EMPTY = new ChartRenderer[0];

	public void addRenderer(ChartRenderer renderer) {
		addRenderer(0, renderer);
	}

	/** Adds a renderer drawn against the Y axis of the given index. */
	public void addRenderer(int yAxisIndex, ChartRenderer renderer) {
		renderer.connect(this, yAxisIndex);
		renderers.add(renderer);
		legend.update();
		repaintChart();
	}

	/** Replaces the renderer at the index (drawn against the same Y axis). */
	public void setRenderer(int index, ChartRenderer renderer) {
		ChartRenderer old = renderers.get(index);
		renderer.connect(this, old.getYAxisIndex());
		old.connect(null, 0);
		renderers.set(index, renderer);
		legend.update();
		repaintChart();
	}

	public void removeRenderer(ChartRenderer renderer) {
		renderers.remove(renderer);
		renderer.connect(null, 0);
		legend.update();
		repaintChart();
	}

	public void removeAllRenderers() {
		for (ChartRenderer r : renderers)
			r.connect(null, 0);
		renderers.clear();
		legend.update();
		repaintChart();
	}

	public ChartRenderer getRenderer(int index) {
		return renderers.get(index);
	}

	public ChartRenderer[] getRenderers() {
		return renderers.toArray(EMPTY);
	}

	public int getRenderersCount() {
		return renderers.size();
	}

	public int getRenderingType() {
		return renderingType;
	}

	/** The type of renderer made when data is set on a chart that has no renderer. */
	public void setRenderingType(int type) {
		renderingType = type;
	}

	/** Replaces the renderer at the index by a new one of the type, keeping its data source. */
	public void setRendererType(int index, int type) {
		ChartRenderer old = renderers.get(index);
		ChartRenderer r = ChartRenderer.create(type);
		r.setDataSource(old.getDataSource());
		r.connect(this, old.getYAxisIndex());
		old.connect(null, 0);
		renderers.set(index, r);
		repaintChart();
	}

	private ChartRenderer firstRenderer() {
		if (renderers.isEmpty())
			addRenderer(ChartRenderer.create(renderingType));
		return renderers.get(0);
	}

	public DataSource getDataSource() {
		return renderers.isEmpty() ? null : renderers.get(0).getDataSource();
	}

	public void setDataSource(DataSource dataSource) {
		firstRenderer().setDataSource(dataSource);
		editionManager.setDataSource(dataSource);
	}

	public DataSet getDataSet() {
		DataSource ds = getDataSource();
		return ds == null || ds.getDataSetsCount() == 0 ? null : ds.getDataSet(0);
	}

	public void setDataSet(DataSet dataSet) {
		setDataSource(new DefaultDataSource(dataSet));
	}

	public Color[] getDefaultColors() {
		return defaultColors;
	}

	public void setDefaultColors(Color[] colors) {
		defaultColors = colors;
	}

	// ---- interactors and decorations

	public void addInteractor(ChartInteractor interactor) {
		interactors.add(interactor);
		interactor.setChart(this);
		interactorsToolbar.addInteractor(interactor);
	}

	/** Adds a new interactor of the given type (see ChartInteractor constants). */
	public void addInteractor(int type) {
		addInteractor(ChartInteractor.create(type));
	}

	public void removeInteractor(ChartInteractor interactor) {
		if (interactors.remove(interactor))
			interactor.setChart(null);
	}

	public void setInteractors(ChartInteractor[] list) {
		for (ChartInteractor i : interactors)
			removeInteractor(i);
		for (ChartInteractor i : list)
			addInteractor(i);
	}

	public ChartInteractor getInteractor(int index) {
		return interactors.get(index);
	}

	public ChartInteractor[] getInteractors() {
		return interactors.toArray(new ChartInteractor[0]);
	}

	public ChartInteractor getInteractorOfType(int type) {
		for (ChartInteractor i : interactors)
			if (i.getType() == type)
				return i;
		return null;
	}

	public InteractorsToolbar getInteractorsToolbar() {
		return interactorsToolbar;
	}

	public EditionManager getEditionManager() {
		return editionManager;
	}

	public void addPointsSelectionListener(PointsSelectionListener l) {
		selectionListeners.add(l);
	}

	public void removePointsSelectionListener(PointsSelectionListener l) {
		selectionListeners.remove(l);
	}

	public void addDecoration(ChartDecoration decoration) {
		decoration.setChart(this);
		decorations.add(decoration);
		repaint();
	}

	public void removeDecoration(ChartDecoration decoration) {
		if (decorations.remove(decoration))
			decoration.setChart(null);
		repaint();
	}

	public void removeAllDecorations() {
		for (ChartDecoration d : decorations)
			d.setChart(null);
		decorations.clear();
		repaint();
	}

	public ChartDecoration[] getDecorations() {
		return decorations.toArray(new ChartDecoration[0]);
	}

	// ---- layout parts

	public ChartArea getArea() {
		return area;
	}

	public JComponent getMainPanel() {
		return mainPanel;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setLegend(Legend legend, String position) {
		mainPanel.remove(this.legend);
		this.legend = legend;
		legend.setChart(this);
		setLegendPosition(position);
		legend.update();
	}

	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean visible) {
		legendVisible = visible;
		placeLegend();
	}

	public String getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(String position) {
		legendPosition = position;
		legend.setPosition(position);
		placeLegend();
	}

	public void setLegendTitle(String title) {
		legend.setTitle(title);
	}

	private void placeLegend() {
		mainPanel.remove(legend);
		if (legendVisible)
			mainPanel.add(legend, Legend.FLOATING.equals(legendPosition) ? BorderLayout.EAST : legendPosition);
		legend.update();
		mainPanel.revalidate();
	}

	public String getHeaderText() {
		return headerLabel.getText();
	}

	public void setHeaderText(String text) {
		headerLabel.setText(text);
		setHeader(headerLabel);
	}

	public JComponent getHeader() {
		return header;
	}

	public void setHeader(JComponent header) {
		if (this.header != null)
			remove(this.header);
		this.header = header;
		if (header != null)
			add(header, BorderLayout.NORTH);
		revalidate();
	}

	public JComponent getFooter() {
		return footer;
	}

	public void setFooter(JComponent footer) {
		if (this.footer != null)
			remove(this.footer);
		this.footer = footer;
		if (footer != null)
			add(footer, BorderLayout.SOUTH);
		revalidate();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		headerLabel.setFont(font);
	}

	// ---- painting

	public boolean isAntiAliasing() {
		return antiAliasing;
	}

	public void setAntiAliasing(boolean v) {
		antiAliasing = v;
	}

	public boolean isAntiAliasingText() {
		return antiAliasingText;
	}

	public void setAntiAliasingText(boolean v) {
		antiAliasingText = v;
	}

	public boolean isAutoAntiAliasing() {
		return autoAntiAliasing;
	}

	public void setAutoAntiAliasing(boolean v) {
		autoAntiAliasing = v;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	/** While adjusting, repaintChart does nothing; the end of adjusting repaints. */
	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
		if (!adjusting)
			repaintChart();
	}

	public boolean isRealTime() {
		return realTime;
	}

	public void setRealTime(boolean v) {
		realTime = v;
	}

	public boolean isRedrawAll() {
		return redrawAll;
	}

	public void setRedrawAll(boolean v) {
		redrawAll = v;
	}

	public boolean isShiftScroll() {
		return shiftScroll;
	}

	public void setShiftScroll(boolean v) {
		shiftScroll = v;
	}

	public void repaintChart() {
		repaintChart(false);
	}

	/** With immediately the area is painted now (outside the event queue when possible). */
	public void repaintChart(boolean immediately) {
		if (adjusting)
			return;
		if (immediately && isShowing())
			area.paintImmediately(area.getVisibleRect());
		else
			area.repaint();
	}

	/** Paints the chart into the rectangle of the graphics (for printing or images). */
	public void print(Graphics g, Rectangle r) {
		java.awt.Dimension old = getSize();
		setSize(r.width, r.height);
		doLayout();
		mainPanel.doLayout();
		Graphics g2 = g.create(r.x, r.y, r.width, r.height);
		printAll(g2);
		g2.dispose();
		setSize(old);
	}
}
