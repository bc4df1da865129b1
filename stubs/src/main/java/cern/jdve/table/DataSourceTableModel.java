/*
 * Stand-in for cern.jdve.table.DataSourceTableModel of the JDVE charting library (not served by any registry).
 * A table model of one data set of a data source: a row per point, columns X and Y. Edits of a
 * cell set the point in the data set.
 */
package cern.jdve.table;

import javax.swing.table.AbstractTableModel;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;

public class DataSourceTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private DataSource dataSource;
	private DataSet dataSet;

	public DataSourceTableModel() {
	}

	public DataSourceTableModel(DataSource dataSource) {
		setDataSource(dataSource);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		setDataSet(dataSource != null && dataSource.getDataSetsCount() > 0 ? dataSource.getDataSet(0) : null);
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
		fireTableStructureChanged();
	}

	@Override
	public int getRowCount() {
		return dataSet == null ? 0 : dataSet.getDataCount();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "X" : "Y";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return Double.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return column == 0 ? dataSet.getX(row) : dataSet.getY(row);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return dataSet != null && dataSet.isEditable();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		double v = ((Number) value).doubleValue();
		if (column == 0)
			dataSet.set(row, v, dataSet.getY(row));
		else
			dataSet.set(row, dataSet.getX(row), v);
		fireTableCellUpdated(row, column);
	}
}
