/*
 * Stand-in for cern.jdve.data.DataSource of the JDVE charting library (not served by any registry).
 * An ordered, editable list of data sets that a renderer draws, with change listeners.
 */
package cern.jdve.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cern.jdve.event.DataSourceEvent;
import cern.jdve.event.DataSourceListener;

public abstract class DataSource {
	protected final List<DataSet> dataSets = new ArrayList<DataSet>();
	private final List<DataSourceListener> listeners = new CopyOnWriteArrayList<DataSourceListener>();
	private boolean adjusting;

	public synchronized int getDataSetsCount() {
		return dataSets.size();
	}

	public synchronized DataSet getDataSet(int index) {
		return dataSets.get(index);
	}

	public synchronized DataSet[] getDataSets() {
		return dataSets.toArray(new DataSet[dataSets.size()]);
	}

	public synchronized int indexOf(DataSet dataSet) {
		return dataSets.indexOf(dataSet);
	}

	public void addDataSourceListener(DataSourceListener l) {
		listeners.add(l);
	}

	public void removeDataSourceListener(DataSourceListener l) {
		listeners.remove(l);
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	/** While adjusting, no events are sent; the end of adjusting sends one change of all sets. */
	public void setAdjusting(boolean adjusting) {
		boolean was = this.adjusting;
		this.adjusting = adjusting;
		for (DataSet ds : getDataSets())
			ds.setAdjusting(adjusting);
		if (was && !adjusting)
			fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_CHANGED));
	}

	public void fireDataSourceEvent(DataSourceEvent event) {
		if (adjusting)
			return;
		for (DataSourceListener l : listeners)
			l.dataSourceChanged(event);
	}

	public void addDataSet(DataSet dataSet) {
		int i;
		synchronized (this) {
			i = dataSets.size();
			dataSets.add(dataSet);
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_ADDED, i, i));
	}

	public void addDataSet(int index, DataSet dataSet) {
		synchronized (this) {
			dataSets.add(index, dataSet);
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_ADDED, index, index));
	}

	public void setDataSet(int index, DataSet dataSet) {
		synchronized (this) {
			dataSets.set(index, dataSet);
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_CHANGED, index, index));
	}

	public void setDataSets(DataSet[] sets) {
		synchronized (this) {
			dataSets.clear();
			for (DataSet ds : sets)
				dataSets.add(ds);
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_CHANGED));
	}

	public void removeDataSet(int index) {
		synchronized (this) {
			dataSets.remove(index);
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_REMOVED, index, index));
	}

	public boolean removeDataSet(DataSet dataSet) {
		int i = indexOf(dataSet);
		if (i >= 0)
			removeDataSet(i);
		return i >= 0;
	}

	public void removeAllDataSets() {
		synchronized (this) {
			dataSets.clear();
		}
		fireDataSourceEvent(new DataSourceEvent(this, DataSourceEvent.DATA_SETS_REMOVED, 0, -1));
	}

	/** The range of the x values of all data sets. */
	public cern.jdve.utils.DataRange getXRange() {
		cern.jdve.utils.DataRange r = new cern.jdve.utils.DataRange();
		for (DataSet ds : getDataSets())
			r.add(ds.getXRange());
		return r;
	}

	/** The range of the y values of all data sets. */
	public cern.jdve.utils.DataRange getYRange() {
		cern.jdve.utils.DataRange r = new cern.jdve.utils.DataRange();
		for (DataSet ds : getDataSets())
			r.add(ds.getYRange());
		return r;
	}
}
