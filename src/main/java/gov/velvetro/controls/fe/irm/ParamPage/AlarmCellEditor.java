/*
 * Swing table cell editor that shows a cell's text in red on black and, when editing stops, hands
 * its upper-cased text to the one registered listener.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class AlarmCellEditor extends JTextField implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;
	Color red = new Color(250, 100, 50);

	public AlarmCellEditor() {
		setForeground(red);
		setBackground(Color.black);
	}

	public void addCellEditorListener(CellEditorListener cellEditorListener) {
		// Only one listener is kept, and a later call replaces the earlier one.
		this.cellEditorListener = cellEditorListener;
	}

	public void cancelCellEditing() {
	}

	public Object getCellEditorValue() {
		return getText();
	}

	public boolean isCellEditable(EventObject argEventObject) {
		// Returning false means the table does not start editing with this editor on its own.
		return false;
	}

	public void removeCellEditorListener(CellEditorListener arg1) {
	}

	public boolean shouldSelectCell(EventObject arg0) {
		return true;
	}

	public boolean stopCellEditing() {
		// The listener gets the upper-cased text as the event source, while getCellEditorValue
		// returns the text as typed.
		cellEditorListener.editingStopped(new ChangeEvent(getText()
				.toUpperCase()));
		return true;
	}

	public Component getTableCellEditorComponent(JTable table, Object obj,
			boolean isSelected, int row, int column) {
		setText(table.getValueAt(row, column).toString());
		return this;
	}
}
