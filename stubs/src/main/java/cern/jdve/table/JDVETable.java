/*
 * Stand-in for cern.jdve.table.JDVETable of the JDVE charting library (not served by any registry).
 * A table showing a data source through a DataSourceTableModel; highlighted points are selected rows.
 */
package cern.jdve.table;

import javax.swing.JTable;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;

public class JDVETable extends JTable {
	private static final long serialVersionUID = 1L;

	public JDVETable() {
		this(new DataSourceTableModel());
	}

	public JDVETable(DataSource dataSource) {
		this(new DataSourceTableModel(dataSource));
	}

	public JDVETable(DataSourceTableModel model) {
		super(model);
	}

	public DataSourceTableModel getDataSourceTableModel() {
		return (DataSourceTableModel) getModel();
	}

	public void setDataSource(DataSource dataSource) {
		getDataSourceTableModel().setDataSource(dataSource);
	}

	/** Selects the rows of the given points if the table shows that data set. */
	public void addHighlightedPoints(DataSet dataSet, int[] indexes) {
		if (dataSet != getDataSourceTableModel().getDataSet())
			return;
		for (int i : indexes)
			if (i < getRowCount())
				addRowSelectionInterval(i, i);
	}

	public void clearHighlightedPoints() {
		clearSelection();
	}

	public void updateTable() {
		getDataSourceTableModel().fireTableDataChanged();
	}
}
