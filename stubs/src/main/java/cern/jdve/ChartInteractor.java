/*
 * Stand-in for cern.jdve.ChartInteractor of the JDVE charting library (not served by any registry).
 * Base of the objects that react to mouse events on a chart's plot area (zoom, pick, cursor...).
 * The chart hands mouse events of its area to each active interactor.
 */
package cern.jdve;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.interactor.CursorInteractor;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.DataRangePickerInteractor;
import cern.jdve.interactor.PanInteractor;
import cern.jdve.interactor.ScrollInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.utils.DisplayPoint;

public abstract class ChartInteractor extends JComponent {
	private static final long serialVersionUID = 1L;
	public static final int ZOOM = 201;
	public static final int PAN = 202;
	public static final int DATA_EDIT = 203;
	public static final int SCROLL = 204;
	public static final int DATA_RANGE_PICKER = 205;
	public static final int DATA_PICKER = 207;
	public static final int CURSOR = 212;

	private Chart chart;
	private boolean active = true;
	private final List<ChartInteractionListener> listeners = new CopyOnWriteArrayList<ChartInteractionListener>();

	/** A new interactor of the given type (see the constants). */
	public static ChartInteractor create(int type) {
		switch (type) {
		case ZOOM:
			return new ZoomInteractor();
		case PAN:
			return new PanInteractor();
		case SCROLL:
			return new ScrollInteractor();
		case DATA_RANGE_PICKER:
			return new DataRangePickerInteractor();
		case DATA_PICKER:
			return new DataPickerInteractor();
		case CURSOR:
			return new CursorInteractor(true);
		default:
			throw new IllegalArgumentException("Unknown interactor type " + type);
		}
	}

	/** The interactors of an editable chart: zoom, data picker and data edit (plain: it only holds its active state). */
	public static ChartInteractor[] createEditIteractors() {
		return new ChartInteractor[] { new ZoomInteractor(), new DataPickerInteractor(), new ChartInteractor() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getType() {
				return DATA_EDIT;
			}
		} };
	}

	public abstract int getType();

	public Chart getChart() {
		return chart;
	}

	void setChart(Chart chart) {
		Chart old = this.chart;
		this.chart = chart;
		if (old != null)
			chartDisconnected(old);
		if (chart != null)
			chartConnected();
	}

	protected void chartConnected() {
	}

	protected void chartDisconnected(Chart chart) {
	}

	public CoordinateSystem getCoordinateSystem() {
		return chart == null ? null : chart.getCoordinateSystem();
	}

	public Axis getXAxis() {
		return chart == null ? null : chart.getXAxis();
	}

	public Axis getYAxis() {
		return chart == null ? null : chart.getYAxis();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** The components this interactor puts in the chart's tool bar (none by default). */
	public Component[] getToolBarComponents() {
		return null;
	}

	/** Makes this interactor follow (or stop following) the other one; nothing by default. */
	protected void synchronizeWith(ChartInteractor interactor, boolean status) {
	}

	public void addChartInteractionListener(ChartInteractionListener l) {
		listeners.add(l);
	}

	public void removeChartInteractionListener(ChartInteractionListener l) {
		listeners.remove(l);
	}

	protected void fireChartInteractionEvent(ChartInteractionEvent event) {
		for (ChartInteractionListener l : listeners)
			l.interactionPerformed(event);
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
	}

	/** Sets the cursor of the chart's plot area. */
	@Override
	public void setCursor(Cursor cursor) {
		if (chart != null)
			chart.getArea().setCursor(cursor);
	}

	protected static int getMaskForButton(int button) {
		return InputEvent.getMaskForButton(button);
	}

	/** The data point displayed nearest to the point (within 5 pixels), or null. */
	protected DisplayPoint pickData(Point p) {
		if (chart == null)
			return null;
		DisplayPoint best = null;
		double bestDist = 5.5;
		for (ChartRenderer r : chart.getRenderers()) {
			DataSource src = r.getDataSource();
			if (!r.isVisible() || src == null)
				continue;
			CoordinateSystem cs = r.getCoordinateSystem();
			for (DataSet ds : src.getDataSets())
				for (int i = 0, n = ds.getDataCount(); i < n; i++) {
					int x = cs.xToDisplay(ds.getX(i)), y = cs.yToDisplay(ds.getY(i));
					double d = p.distance(x, y);
					if (d < bestDist) {
						bestDist = d;
						best = new DisplayPoint(ds, i, x, y);
					}
				}
		}
		return best;
	}
}
