/*
 * A read-only two-column table describes one debuggee thread in three rows: its reference text,
 * its status and its thread group name. Each call to getValueAt reads these live from the
 * ThreadReference, so the table shows the thread's current state whenever it repaints. The model
 * also acts as the table's cell renderer, and sets a tooltip on any cell whose text is wider than
 * the cell.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ThreadInfoTableModel extends AbstractTableModel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	// Table column names.
	static String[] columnNames = {"Name", "Value"};
	
	/**
	 * The order of these labels matches the row indices in getValueAt: 0 is Type, 1 is Status and
	 * 2 is Group.
	 */
	static String[] rowNames   = {"Type", "Status", "Group"};

	ThreadReference threadRef;

	public ThreadInfoTableModel(ThreadReference tr) {
		threadRef = tr;
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public String getColumnName(int column) { 
		return columnNames[column]; 
	}

	public int getRowCount() { 
		return rowNames.length; 
	}
	
	public int getColumnCount() { 
		return columnNames.length; 
	}
	
	public Object getValueAt(int row, int column) {
		// For the first column, just return the element
		if (column == 0) {
			return rowNames[row];
		}

		// For the second column, return the value of the attribute
		if (column == 1) {
			// Row 0 shows the thread reference's toString() text, not the thread's name.
			if (row == 0) {
				return threadRef.toString();
			} else if (row == 1) {
				// Any status code not matched below falls through to the empty string at the end.
				int status = threadRef.status();
				if (status == ThreadReference.THREAD_STATUS_UNKNOWN)
					return "Unknown";
				else if (status == ThreadReference.THREAD_STATUS_ZOMBIE)
					return "Zombie";
				else if (status == ThreadReference.THREAD_STATUS_RUNNING)
					return "Runnable";
				else if (status == ThreadReference.THREAD_STATUS_SLEEPING)
					return "Sleeping";
				else if (status == ThreadReference.THREAD_STATUS_MONITOR)
					return "Waiting on Java Monitor";
				else if (status == ThreadReference.THREAD_STATUS_WAIT)
					return "Wait";
				else if (status == ThreadReference.THREAD_STATUS_NOT_STARTED)
					return "Not Started";
			} else if (row == 2) {
				ThreadGroupReference group = threadRef.threadGroup();
				// If the thread reports no group, the cell shows the empty string.
				if (group != null)
					return group.name();
			}
		}

		// Otherwise, just return an empty string
		return "";
	}
	
	/**
	 * Does nothing, so values passed in are dropped.
	 */
	public void setValue(Value v, int row) throws Exception {	}

	public void setValueAt(Object value, int row, int col) {
		// We do not allow any edits in any case.  
		return;
	}

    public Component getTableCellRendererComponent(JTable table,Object value,
                                                boolean isSelected,boolean hasFocus,
                                                int row,int column) {

		// A new renderer is configured for each cell, so the font and insets measured below match
		// how this cell is drawn.
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.getTableCellRendererComponent(table,value,
				isSelected,hasFocus,row,column);
		Insets insets = rend.getInsets();
		FontMetrics fm = rend.getFontMetrics(rend.getFont());
		String str = value.toString();
		int strWid = SwingUtilities.computeStringWidth(fm,str);
		Rectangle r = table.getCellRect(row,column,false);
		double cellWid = r.getWidth();
		cellWid = cellWid - insets.left - insets.right;
		// For example, with 120-pixel text in a 100-pixel cell with 1-pixel insets on each side,
		// 98 pixels are usable, and 120 > 98 sets the full text as the tooltip.
		if (strWid > cellWid)
			rend.setToolTipText(str);
		return rend;
    }


} // end ThreadInfoTableModel()
