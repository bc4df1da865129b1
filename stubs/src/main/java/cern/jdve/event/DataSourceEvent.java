/*
 * Stand-in for cern.jdve.event.DataSourceEvent of the JDVE charting library (not served by any registry).
 * Tells listeners which data sets of a data source were added, removed or changed.
 */
package cern.jdve.event;

import java.util.EventObject;

import cern.jdve.data.DataSource;

public class DataSourceEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public static final int DATA_SETS_ADDED = 1;
	public static final int DATA_SETS_REMOVED = 2;
	public static final int DATA_SETS_CHANGED = 3;

	private final int type;
	private final int firstIndex;
	private final int lastIndex;

	public DataSourceEvent(DataSource source, int type) {
		this(source, type, 0, source.getDataSetsCount() - 1);
	}

	public DataSourceEvent(DataSource source, int type, int firstIndex, int lastIndex) {
		super(source);
		this.type = type;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public DataSource getDataSource() {
		return (DataSource) getSource();
	}

	public int getType() {
		return type;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}
}
