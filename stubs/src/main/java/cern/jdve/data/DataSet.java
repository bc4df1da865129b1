/*
 * Stand-in for cern.jdve.data.DataSet of the JDVE charting library (not served by any registry).
 * Base of all data sets: a name, listeners, properties, and the look-ups that work on any set of
 * (x, y) points. Sets that cannot be edited refuse add/remove/set.
 */
package cern.jdve.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cern.jdve.event.DataSetEvent;
import cern.jdve.event.DataSetListener;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.IndexWindow;

public abstract class DataSet {
	private String name;
	private final List<DataSetListener> listeners = new CopyOnWriteArrayList<DataSetListener>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private boolean adjusting;
	private boolean editable = true;
	private boolean visible = true;

	protected DataSet(String name) {
		this.name = name;
	}

	public abstract int getDataCount();

	public abstract double getX(int index);

	public abstract double getY(int index);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	protected void ensureEditable() {
		if (!editable)
			throw new UnsupportedOperationException("Data set " + name + " is not editable");
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		fireDataSetChanged(new DataSetEvent(this, DataSetEvent.FULL_CHANGE));
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Sets a named property; with notify the listeners hear of it. The "visible" property is the visibility. */
	public void setProperty(String key, Object value, boolean notify) {
		properties.put(key, value);
		if ("visible".equals(key) && value instanceof Boolean)
			visible = (Boolean) value;
		if (notify)
			fireDataSetChanged(new DataSetEvent(this, DataSetEvent.FULL_CHANGE));
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	/** While adjusting, no events are sent; the end of adjusting sends one full change. */
	public void setAdjusting(boolean adjusting) {
		boolean was = this.adjusting;
		this.adjusting = adjusting;
		if (was && !adjusting)
			fireDataSetChanged(new DataSetEvent(this, DataSetEvent.FULL_CHANGE));
	}

	public void addDataSetListener(DataSetListener l) {
		listeners.add(l);
	}

	public void removeDataSetListener(DataSetListener l) {
		listeners.remove(l);
	}

	protected void fireDataSetChanged(DataSetEvent event) {
		if (adjusting)
			return;
		for (DataSetListener l : listeners)
			l.dataSetChanged(event);
	}

	public void fireDataChanged(int first, int last) {
		fireDataSetChanged(new DataSetEvent(this, DataSetEvent.DATA_CHANGED, first, last));
	}

	public void fireDataAdded(int first, int last) {
		fireDataSetChanged(new DataSetEvent(this, DataSetEvent.DATA_ADDED, first, last));
	}

	public void add(double x, double y) {
		throw new UnsupportedOperationException("Data set " + name + " cannot add points");
	}

	public void set(int index, double x, double y) {
		throw new UnsupportedOperationException("Data set " + name + " cannot set points");
	}

	public void remove(int from, int to) {
		throw new UnsupportedOperationException("Data set " + name + " cannot remove points");
	}

	public DataRange getXRange() {
		DataRange r = new DataRange();
		for (int i = 0, n = getDataCount(); i < n; i++)
			r.add(getX(i));
		return r;
	}

	public DataRange getYRange() {
		DataRange r = new DataRange();
		for (int i = 0, n = getDataCount(); i < n; i++)
			r.add(getY(i));
		return r;
	}

	/** The index of the point whose x is nearest to the value, or -1 for an empty set. */
	public int getDataPointIndex(double x) {
		int best = -1;
		double bestDist = Double.POSITIVE_INFINITY;
		for (int i = 0, n = getDataCount(); i < n; i++) {
			double d = Math.abs(getX(i) - x);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/**
	 * A binary search of x over the points' ascending x values: the index of a point with this x,
	 * else -(insertion point) - 1, as Arrays.binarySearch.
	 */
	public int indexOf(double x) {
		int low = 0, high = getDataCount() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			double xm = getX(mid);
			if (xm < x)
				low = mid + 1;
			else if (xm > x)
				high = mid - 1;
			else
				return mid;
		}
		return -low - 1;
	}

	/**
	 * The first and last index of the points whose x lies in the window's X range (x values taken
	 * as ascending). With extend the neighbour just outside each end is included.
	 */
	public IndexWindow getIndexWindow(DataWindow window, boolean extend, IndexWindow result) {
		IndexWindow w = result != null ? result : new IndexWindow();
		DataRange xr = window.getXRange();
		int n = getDataCount(), first = -1, last = -2;
		for (int i = 0; i < n; i++) {
			if (xr.contains(getX(i))) {
				if (first < 0)
					first = i;
				last = i;
			}
		}
		if (first < 0) {
			w.getXRange().set(0, -1);
			return w;
		}
		if (extend) {
			first = Math.max(0, first - 1);
			last = Math.min(n - 1, last + 1);
		}
		w.getXRange().set(first, last);
		return w;
	}

	/** The y at x by straight-line interpolation between neighbours; NaN outside the points. */
	public double interpolate(double x) {
		int n = getDataCount();
		for (int i = 0; i < n; i++) {
			double xi = getX(i);
			if (xi == x)
				return getY(i);
			if (i > 0) {
				double x0 = getX(i - 1);
				if ((x0 < x && x < xi) || (xi < x && x < x0))
					return getY(i - 1) + (getY(i) - getY(i - 1)) * (x - x0) / (xi - x0);
			}
		}
		return Double.NaN;
	}

	@Override
	public String toString() {
		return name;
	}
}
