/*
 * Serves a fixed two-dimensional array of cells and a header array to a Swing table, with every
 * cell read-only and typed as Object. Replacing the rows through setTableData notifies listeners
 * so the table redraws; the headers are fixed at construction.
 */
package gov.velvetro.controls.applications.BsscPlotEditor;

import javax.swing.table.AbstractTableModel;

public class BsscPlotTableModel extends AbstractTableModel
	{
	private static final long serialVersionUID = 2134141;

	private Object[][] tableData;
	private String[] columns;

	/**
	 * Both arrays start null, and the column methods dereference columns directly, so they need an
	 * instance built with the two-argument constructor.
	 */
	public BsscPlotTableModel()
		{
		}
	    
	public BsscPlotTableModel(String[] columns, Object[][] tableData)
		{
		super();
		this.columns = columns;
		this.tableData = tableData;
		}

	public String[] getColumnHeader ()
		{
		return columns;
		}
	    
	public Object[][] getData()
		{
		return tableData;
		}
	    
	public void setTableData (final Object[][] tableData)
	    	{
	    	this.tableData = tableData;
	    	fireTableDataChanged();
	    	}

	 public boolean isCellEditable(int row, int col)
	 	{
	 	return false;
	 	}

	public String getColumnName(int column)
		{
		// Indices past the header array get a placeholder name, e.g. index 5 with three headers
		// returns "unnamed".
		if (column < columns.length)
	    	{return columns[column];}
		else
	    	{return "unnamed";}
		}
	    
	public int findColumn(final String columnName)
		{
		for (int ii = 0; ii < columns.length; ii++)
	    	{if (columnName.equals(columns[ii]))
	    		{return ii;}}
		// A name that matches no header returns 0, the same index as the first column.
		return 0;
		}
	    
	public java.lang.Class<?> getColumnClass(int col)
		{
		return Object.class;
		}
	    
	public int getColumnCount()
		{
		return columns.length;
		}
	    
	public int getRowCount()
		{
		return tableData.length;
		}
	    
	public Object getValueAt(int row, int col)
		{
		return tableData[row][col];
		}
	}
