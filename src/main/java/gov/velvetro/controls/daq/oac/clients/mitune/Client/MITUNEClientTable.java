/*
 * Sets up a single-selection Swing table over a DefaultTableModel with fixed row and column
 * counts, and sends Date, Integer, Long, Boolean and String cells to the shared custom renderer.
 * Column types come from whatever sits in the first row, so JTable's renderer and editor choice
 * follows the data. Helpers blank every cell and close an open editor.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class MITUNEClientTable extends JTable {
	private static final long serialVersionUID = 1L;
	private ArrayList<ActionListener> actionListeners;
	
	public MITUNEClientTable(Object[] columnNames, int rowCount) {
		this(columnNames, rowCount, columnNames.length);
	}
	
	public MITUNEClientTable(Object[] columnNames, int rowCount, int columnCount) {
		super();
		
		this.actionListeners = new ArrayList<ActionListener>();
		
		final DefaultTableModel dataModel = new DefaultTableModel();
		dataModel.setColumnIdentifiers(columnNames);
		// Setting the count after the identifiers pads missing names with default headers or
		// truncates extra ones. The rows that follow start with every cell null.
		dataModel.setColumnCount(columnCount);
		dataModel.setRowCount(rowCount);
		this.setModel(dataModel);
		this.setFillsViewportHeight(true);
		this.setDragEnabled(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getTableHeader().setFont(new Font("Arial", Font.PLAIN, 12));
		this.getTableHeader().setReorderingAllowed(false);
		this.setRowSelectionAllowed(true);
		final MITUNEClientTableCellRenderer cellRenderer = new MITUNEClientTableCellRenderer();
		this.setDefaultRenderer(Date.class, cellRenderer);
		this.setDefaultRenderer(Integer.class, cellRenderer);
		this.setDefaultRenderer(Long.class,  cellRenderer);
		this.setDefaultRenderer(Boolean.class, cellRenderer);
		this.setDefaultRenderer(String.class,  cellRenderer);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
	
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return getPreferredSize().width < getParent().getWidth();
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Class getColumnClass(int column) {
		// A null in row 0 makes the column report Object. After clear() every column does so until
		// row 0 is refilled.
		return (getValueAt(0, column) != null) ? getValueAt(0, column).getClass() : Object.class;
	}
	
	public void addActionListener(ActionListener actionListener) {
		this.actionListeners.add(actionListener);
	}
	
	public void removeActionListener(ActionListener actionListener) {
		// ArrayList.remove drops only the first equal entry, so a listener added twice stays
		// registered once.
		this.actionListeners.remove(actionListener);
	}
	
	public void clear() {
		for (int rowIndex = 0; rowIndex < this.getModel().getRowCount(); rowIndex++) {
			for (int columnIndex = 0; columnIndex < this.getModel().getColumnCount(); columnIndex++) {
				this.getModel().setValueAt(null, rowIndex, columnIndex);
			}
		}
	}
	
	public void stopAllCellEditing() {
		// Only one editor is open at a time, and the first successful stop removes it, so later
		// passes find none. With no model rows, nothing is stopped.
		for (int rowIndex = 0; rowIndex < this.getModel().getRowCount(); rowIndex++) {
			if (this.getCellEditor() != null) {
				this.getCellEditor().stopCellEditing();
			}
		}
	}
}
