/*
 * Abstract JTable that shows a filtered, editable view of a Properties object as name/value rows;
 * subclasses choose which keys appear and which can be edited. applyFilter copies the accepted
 * entries into a row list and notifies the inner Model. Edits go through Model.setValueAt into
 * both the Properties and a change map that getChanges returns. Keys ending in .level are edited
 * with a log-level combo box, and all others with a text field.
 */
package gov.velvetro.controls.framework.dialogs;

import gov.velvetro.controls.framework.JControlsMessageBox;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public abstract class FilteredTable extends JTable implements FocusListener {

	protected abstract boolean isAccepted(String key);
	
	protected abstract boolean isKeyEditable(String key);

	/**
	 * props is the backing store written on each edit; props0 holds one Object[]{key, value} per
	 * accepted key; changes keeps the last edited value for each key.
	 */
	private Properties props;
	private ArrayList props0 = new ArrayList();
	private Hashtable changes = new Hashtable();

	private Model model;
	private TableCellEditor levelCellEditor;
	private TableCellEditor textCellEditor;
	
	/**
	 * Rows stay empty until applyFilter is called.
	 */
	public FilteredTable(Properties props) {
		this.props = props;
		this.model = new Model();
		setModel(model);
		
		JComboBox combo = new JComboBox(new Object[] { "OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL" });
		combo.setBorder(null);
		combo.setFocusable(true);
		combo.setFont(getFont());
		combo.setBackground(getBackground());
		combo.addFocusListener(this);
		combo.validate();
		levelCellEditor = new DefaultCellEditor(combo);

		JTextField text = new JTextField();
		text.setBorder(null);
		text.setFocusable(true);
		text.addFocusListener(this);
		text.validate();
		textCellEditor = new DefaultCellEditor(text);
		
		// Rows are as tall as the combo box so that level cells fit their editor.
		setRowHeight(combo.getPreferredSize().height);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Rebuilds all rows from scratch; row order follows the Hashtable key enumeration and is not
	 * sorted.
	 */
	public void applyFilter() {
		props0.clear();
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			if(isAccepted(key))
				props0.add(new Object[] { key, props.get(key) });
		}
		model.fireTableChanged();
	}
	
	public Hashtable getChanges() {
		return changes;
	}
	
	class Model implements TableModel {

		private EventListenerList llist = new EventListenerList();

		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int columnIndex) {
			switch(columnIndex) {
			case 0:
				return "Property Name";
			case 1:
				return "Value";
			}
			return null;
		}

		public int getRowCount() {
			return props0.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return ((Object[])props0.get(rowIndex))[columnIndex];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex != 1)
				return false;
			return isKeyEditable((String)getValueAt(rowIndex, 0));
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if(columnIndex != 1)
				return;
			// Blank or whitespace-only values are refused with a message, and nothing is stored.
			if(aValue == null || ((String)aValue).trim().length() == 0) {
				JControlsMessageBox.showError("Empty value is not allowed", null);
				return;
			}
			Object[] row = (Object[])props0.get(rowIndex);
			row[columnIndex] = aValue;
			// Writes the new value through to the backing Properties and records it, so a caller
			// can copy back only the edited keys.
			props.put(row[0], row[1]);
			changes.put(row[0], row[1]);
		}

	    public void addTableModelListener(TableModelListener l) {
			llist.add(TableModelListener.class, l);
	    }

	    public void removeTableModelListener(TableModelListener l) {
			llist.remove(TableModelListener.class, l);
	    }

	    /**
	     * Sends one whole-table change event to every registered listener.
	     */
	    public void fireTableChanged() {
	    	EventListener[] listeners = model.llist.getListeners(TableModelListener.class);
	        for (int i = 0; i < listeners.length; i++) {
	        	if(listeners[i] != null)
	        		((TableModelListener)listeners[i]).tableChanged(new TableModelEvent(model));
	        }
	    }
		
	}

	public void focusGained(FocusEvent e) {}

	/**
	 * Commits the edit when focus leaves the editor for another component, but not when focus goes
	 * nowhere or into a JWindow.
	 */
	public void focusLost(FocusEvent e) {
		if(isEditing()) {
			Component opp = e.getOppositeComponent();
			if(opp == null || opp instanceof JWindow)
				return;
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Chooses the editor by key: a key such as "x.level" gets the level combo box, and any other
	 * key gets the text field.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		String key = (String)getValueAt(row, 0);
		if(key.endsWith(".level"))
			return levelCellEditor;
		return textCellEditor;
	}

}
