package gov.velvetro.controls.applications.RecyclerPbarLost;

import javax.swing.table.AbstractTableModel;

/**
 * Table of name and value rows, such as the calculated results of the analysis.
 */
public class ObjectTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private String[] header;
	private Object[][] data;

	public ObjectTableModel(String[] header, Object[][] data)
	{
		this.header = header;
		this.data = data;
	}

	public int getColumnCount()
	{
		return header.length;
	}

	public int getRowCount()
	{
		return data.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return header[column];
	}

	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}
}
