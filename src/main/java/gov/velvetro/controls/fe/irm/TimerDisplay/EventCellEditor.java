/*
 * Text-field editor for the event columns of the timer table, drawn as green text on black. The
 * table first calls getTableCellEditorComponent to load the cell, then stopCellEditing, which
 * notifies the one stored listener. A JTable listener then reads getCellEditorValue, which returns
 * the typed text unchanged; the uppercased copy travels only as the event's source.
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

public class EventCellEditor extends JTextField implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Only the last listener added is kept, and removeCellEditorListener leaves it in place.
	 */
	CellEditorListener cellEditorListener;
  
	public EventCellEditor() {
		setBackground(Color.black);
		setForeground(Color.green);
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void addCellEditorListener(CellEditorListener cellEditorListener) {
		this.cellEditorListener = cellEditorListener;		
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing() {
		
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		return getText();
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public boolean isCellEditable(EventObject object) {
		return true;
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	public void removeCellEditorListener(CellEditorListener listener) {
		
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
	 */
	public boolean shouldSelectCell(EventObject object) {
		return true;
	}

	/*(non-Javadoc)
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		// Needs addCellEditorListener to have run first, or this throws NullPointerException;
		// returning true means editing is never refused.
		cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
		return true;
	}

	/*(non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column) 
	{
		// Loads from the table rather than the value argument, then writes the string form back,
		// so the cell holds text before editing starts.
		setText(table.getValueAt(row,column).toString());
		table.setValueAt(getText(), row, column);
		setForeground(Color.green);
		return this;
	}

}
