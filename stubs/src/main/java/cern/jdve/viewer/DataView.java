/*
 * Stand-in for cern.jdve.viewer.DataView of the JDVE charting library (not served by any registry).
 * A chart with a table of its data.
 */
package cern.jdve.viewer;

import cern.jdve.Chart;
import cern.jdve.table.JDVETable;

public class DataView {
	private final Chart chart;
	private final JDVETable table = new JDVETable();
	private String name;

	public DataView(Chart chart) {
		this.chart = chart;
		table.setDataSource(chart.getDataSource());
	}

	public Chart getChart() {
		return chart;
	}

	public JDVETable getTable() {
		return table;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
