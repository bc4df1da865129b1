/*
 * Provides a Swing panel with a two-column table of numIn rows, labelled "Device #1" upward, where
 * only the second column, an integer di, can be edited. The inner table model reads and writes the
 * panel's data array. getInput(num) returns row num-1's di as text through InputPaneInterface.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DiInputPane extends JPanel implements InputPaneInterface
{
	private static final long serialVersionUID = 1L;

	private int numIn;
	private JTable table;
	private JScrollPane scrollPane;
	
	private Object[][] data;
	
	public DiInputPane(int numIn)
	{
		super(new GridBagLayout());
        this.numIn = numIn;
        table = new JTable();
        table.setPreferredScrollableViewportSize(new Dimension(200, 400));
        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(200, 400));
        table.setShowVerticalLines(false);
        table.setRowSelectionAllowed(true);
        table.setRowHeight(20);
        
        // Every row starts with its label and the same Integer zero, so an unedited row reads back
        // as "0".
        data = new Object[numIn][2];
		// set some data
		Integer zero = new Integer(0);
		for (int i=0; i<numIn; i++) {
			data[i][0] = "Device #"+(i+1);
			data[i][1] = zero;
		}
        
        table.setModel(new DiTableModel());
        
        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0, 0));
	}
	
	public int getInputCount() { return numIn; }
	
	/**
	 * num is 1-based; getInput(1) reads row 0.
	 */
	public String getInput(int num)
	{
		return table.getValueAt(num-1, 1).toString();
	}
	
	class DiTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int col)
		{
			if (col == 1)
				return true;
			else
				return false;
		}
		
		public String getColumnName(int index) {
			if (index == 1)
				return "di value";
			else
				return "";
		}
		
		/**
		 * Reporting Integer for column 1 makes JTable use a numeric editor and renderer there; the
		 * label column takes the class of row 0's value.
		 */
		public Class<?> getColumnClass(int col) {
			if (col == 1)
				return (new Integer(0)).getClass();
			else
				return getValueAt(0, col).getClass();	
		}
		
		public void setValueAt(Object valObj, int x, int y)
		{
			// A null edit is stored as 0, so getInput can always call toString on the cell.
			if (valObj == null) {
				valObj = new Integer(0);
			}
			data[x][y] = valObj;
			// Firing the update makes the table redraw the edited cell.
			super.fireTableCellUpdated(x, y);
		}

		public int getColumnCount()
		{
			return 2;
		}
		
		public int getRowCount()
		{
			return data.length;
		}

		public Object getValueAt(int x, int y)
		{
			return data[x][y];
		}
	}
}
