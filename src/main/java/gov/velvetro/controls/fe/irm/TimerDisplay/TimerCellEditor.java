/*
 * Text-field editor for the timer columns, green on black. Besides loading the cell in
 * getTableCellEditorComponent and notifying one listener in stopCellEditing, it keeps the frame's
 * TimerTableModel, so finishing an edit triggers a fresh timerInfo.getData() call. setModel must
 * run before the first edit ends.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class TimerCellEditor extends JTextField implements TableCellEditor  {
	private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;
	/**
	 * Set only through setModel; stopCellEditing dereferences it.
	 */
	TimerTableModel model;

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void addCellEditorListener(CellEditorListener cellEditorListener) {
		this.cellEditorListener = cellEditorListener;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing() {
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		return getText();
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public boolean isCellEditable(EventObject object) {
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void removeCellEditorListener(CellEditorListener listener) {
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
	 */
	public boolean shouldSelectCell(EventObject object) {
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		// The listener runs first, so with a JTable listener the new text is already stored in the
		// model when getData runs.
		cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
		model.timerInfo.getData();
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column) 
	{
		// Reads from the table, not the value argument, and writes the string form back before
		// editing.
		setText(table.getValueAt(row,column).toString());
		table.setValueAt(getText(), row, column);
		setBackground(Color.black);
		setForeground(Color.green);
		return this;
	}

	/**
	 * Called by the frame for each timer column.
	 */
	public void setModel(TimerTableModel m) {
		model = m;
	}

}
