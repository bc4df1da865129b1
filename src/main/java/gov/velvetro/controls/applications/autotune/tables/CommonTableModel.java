package gov.velvetro.controls.applications.autotune.tables;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Base of the autotune table models: fixed column names, an optional fixed row count, and the
 * renderers each model installs on the columns of the table showing it (see AbstractTable).
 * Models whose renderers read their own data may leave getValueAt as it is (null cells).
 */
public abstract class CommonTableModel extends AbstractTableModel {
	static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final int rowCount;

	/**
	 * For models that name their own columns (getColumnCount and getColumnName overridden).
	 */
	protected CommonTableModel() {
		this(0, new String[0]);
	}

	protected CommonTableModel(String[] columnNames) {
		this(0, columnNames);
	}

	protected CommonTableModel(int rowCount, String[] columnNames) {
		this.rowCount = rowCount;
		this.columnNames = columnNames;
	}

	/**
	 * Installs this model's cell renderers on the given columns.
	 */
	public abstract void setRenderers(TableColumnModel columnModel);

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return null;
	}

	/**
	 * Boxes each value, so a renderer formats it as a Double.
	 */
	protected static Double[] toDoubles(double[] values) {
		final Double[] rv = new Double[values.length];
		for (int i = 0; i < values.length; i++)
			rv[i] = values[i];
		return rv;
	}

	/**
	 * Infinite Doubles (no limit) become null and show blank; the array is changed in place.
	 */
	protected static <T> T[] removeInfinity(T[] values) {
		for (int i = 0; i < values.length; i++)
			if (values[i] instanceof Double && ((Double) values[i]).isInfinite())
				values[i] = null;
		return values;
	}

	/**
	 * NaN Doubles (not set) become null and show blank; the array is changed in place.
	 */
	protected static <T> T[] removeNaN(T[] values) {
		for (int i = 0; i < values.length; i++)
			if (values[i] instanceof Double && ((Double) values[i]).isNaN())
				values[i] = null;
		return values;
	}
}
