/*
 * Table cell editor that is itself a number field: the cell value is cast to Number and shown, and
 * the field's value is returned when editing ends. Listeners are held in an EventListenerList and
 * notified of stop and cancel directly, with no validation, so stopCellEditing always returns
 * true.
 */
package gov.velvetro.controls.applications.jpp.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class NumberCellEditor extends JNumberField implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Set by isCellEditable, which the table calls before getTableCellEditorComponent; it is true
	 * when editing began from a null event, and then all text is selected.
	 */
	private boolean isDefaultEvent = false;
	
	public NumberCellEditor() {
		super();
		setBorder( new LineBorder( Color.BLACK, 1) );
		// Tab and the other traversal keys reach the field as key events instead of moving focus
		// out of the cell.
		setFocusTraversalKeysEnabled(false);
	}

	/**
	 * Recursively clears the border of the component and of every descendant.
	 */
	private static void removeBorders(Component component) {
		if (component instanceof JComponent)
			((JComponent)component).setBorder(null);
		if (component instanceof Container)
			for (int n = 0, i = ((Container)component).getComponentCount(); n < i; ++n)
				removeBorders(((Container)component).getComponent(n));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
		// A non-Number cell value throws ClassCastException; null passes through to setValue.
		setValue((Number)value);
		if (isDefaultEvent) selectAll();
		return this;			
	}
	
	/**
	 * Only a null event or a double click starts editing; single clicks and keystrokes do not.
	 */
	public boolean isCellEditable(EventObject e) {    	
		isDefaultEvent = e == null; 
		return e == null ||
			(e instanceof MouseEvent && ((MouseEvent)e).getClickCount() >1);
	}

	public boolean shouldSelectCell(EventObject e){
		return true;
	}

	public boolean stopCellEditing() {
		fireStopEvent();
		return true;

	}

	public void cancelCellEditing() {
		fireCancelEvent();
	}

	public Object getCellEditorValue() {
		return getValue();
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add( CellEditorListener.class, l);
	}
	
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove( CellEditorListener.class, l);
	}

	private void fireStopEvent() {
		final ChangeEvent event = new ChangeEvent(this);
		for (final EventListener el : listenerList.getListeners(CellEditorListener.class))
			((CellEditorListener)el).editingStopped(event);
	}

	private void fireCancelEvent() {
		final ChangeEvent event = new ChangeEvent(this);
		for (final EventListener el : listenerList.getListeners(CellEditorListener.class))
			((CellEditorListener)el).editingCanceled(event);
	}
}
