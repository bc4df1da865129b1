/*
 * Shows tabular rows in a read-only JTable inside this scroll pane. The model copies the header
 * and row lists but keeps each row's own Vector, indexing cells by column within it. Column 0
 * reports the default class and every later column reports Double.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Treat two vectors as a table which is added to scrollpane
 */
class BeamPosPane extends JScrollPane
{
	private static final long serialVersionUID = 1L;
	private JTable jTable1;
   
	public BeamPosPane(Vector<String> columnHeader,Vector<Object> tableData)
	{
		BeamPosTableModel model = new BeamPosTableModel(columnHeader, tableData);
		jTable1= new JTable(model);
		this.getViewport().add(jTable1, null);
	}
	
	public class BeamPosTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		private Vector<String> columnHeader;
		private Vector<Object> tableData;
		
		private BeamPosTableModel(Vector<String> columnHeader,Vector<Object> tableData)
		{
			super();
			// The Vector copy constructor is shallow, so the row Vectors stay shared with the
			// caller, and setValueAt changes them.
			this.columnHeader = new Vector<String> (columnHeader);
			this.tableData = new Vector<Object> (tableData);
		}
		public int getRowCount()
		{
			return tableData.size();
		}
		
		public int getColumnCount()
		{
			return columnHeader.size();
		}
		
		public String getColumnName(int col)
		{
			return columnHeader.elementAt(col).toString();
		}
		public Class getColumnClass(int col)
		{
			Class TClass = super.getColumnClass(col);
			// Reporting Double makes JTable pick its numeric renderer for every column after the
			// first.
			if(col>0) {
				TClass=Double.class;
			}
			return TClass;
		}
	   
		/**
		 * No cell is user-editable, so setValueAt is reached only from code.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
		
		public Object getValueAt(int row, int column)
		{
			// Every row element must be a Vector, or this cast throws.
			return ((Vector)tableData.elementAt(row)).elementAt(column);
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			((Vector)tableData.elementAt(row)).setElementAt(value, column);
			fireTableCellUpdated(row,column);
		}
	}
}
