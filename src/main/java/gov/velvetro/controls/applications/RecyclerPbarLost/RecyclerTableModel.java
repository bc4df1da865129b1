package gov.velvetro.controls.applications.RecyclerPbarLost;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the transfer points: one row per point, one double column per header entry. The
 * arrays are kept as given, so getData returns what the table shows.
 */
public class RecyclerTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private String[] header;
	private double[][] data;

	public RecyclerTableModel(String[] header, double[][] data)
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

	@Override
	public Class<?> getColumnClass(int column)
	{
		return Double.class;
	}

	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}

	public String[] getColumnHeader()
	{
		return header;
	}

	public double[][] getData()
	{
		return data;
	}
}
