/*
 * Stand-in for cern.jdve.event.DataSetEvent of the JDVE charting library (not served by any registry).
 * Tells listeners which points of a data set changed.
 */
package cern.jdve.event;

import java.util.EventObject;

import cern.jdve.data.DataSet;

public class DataSetEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public static final int DATA_ADDED = 1;
	public static final int DATA_REMOVED = 2;
	public static final int DATA_CHANGED = 3;
	public static final int FULL_CHANGE = 4;

	private final int type;
	private final int firstIndex;
	private final int lastIndex;

	public DataSetEvent(DataSet source, int type) {
		this(source, type, 0, source.getDataCount() - 1);
	}

	public DataSetEvent(DataSet source, int type, int firstIndex, int lastIndex) {
		super(source);
		this.type = type;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public DataSet getDataSet() {
		return (DataSet) getSource();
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
