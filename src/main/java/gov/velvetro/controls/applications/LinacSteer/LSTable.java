/*
 * A JTable whose DefaultTableModel is built from the given column names, with colors, fonts and
 * column editability kept in maps instead of in the model. The styling setters store a value under
 * Point(row, column), and the getters return it or fall back to the table-wide background,
 * foreground or font. initialize installs LSTableCellRenderer and one-click editing for the common
 * value types. A mouse listener selects the clicked row and clicks any button or checkbox held as
 * a cell value.
 */
package gov.velvetro.controls.applications.LinacSteer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class LSTable extends JTable {

	private String[] columnNames;
	private DefaultTableModel tableModel;
	private HashMap<Point, Color> cellBackgroundsHashMap = new HashMap<Point, Color>();
	private HashMap<Point, Color> cellForegroundsHashMap = new HashMap<Point, Color>();
	private HashMap<Point, Font> cellFontsHashMap = new HashMap<Point, Font>();
	private HashMap<Integer, Boolean> columnsEditableHashMap = new HashMap<Integer, Boolean>();

	public LSTable(String[] columnNames) {
		this.columnNames = columnNames;
		initialize();
	}

	/**
	 * Same as the single-argument form, plus rowData inserted as the first row.
	 */
	public LSTable(Object[] rowData, String[] columnNames) {
		this.columnNames = columnNames;
		initialize();
		getModel().insertRow(0, rowData);
	}

	private void initialize() {

		setModel(createTableModel());

		setAutoCreateRowSorter(false);
		setFillsViewportHeight(true);
		setDragEnabled(false);

		// The selection color equals the normal background, so a selected row looks unselected.
		setSelectionBackground(getBackground());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		getTableHeader().setFont(new Font("Arial", Font.BOLD, 12));
		getTableHeader().setReorderingAllowed(false);

		setRowSelectionAllowed(true);
		addMouseListener(new MouseListen());

		//Custom cell renderers and single-click editors
		setRowHeight(25);
		setDefaultRenderer(Boolean.class, new LSTableCellRenderer());
		setDefaultRenderer(Integer.class, new LSTableCellRenderer());
		((DefaultCellEditor)getDefaultEditor(Integer.class)).setClickCountToStart(1);
		setDefaultRenderer(Double.class, new LSTableCellRenderer());
		((DefaultCellEditor)getDefaultEditor(Double.class)).setClickCountToStart(1);
		setDefaultRenderer(Date.class, new LSTableCellRenderer());
		((DefaultCellEditor)getDefaultEditor(Date.class)).setClickCountToStart(1);
		setDefaultRenderer(Timestamp.class, new LSTableCellRenderer());
		((DefaultCellEditor)getDefaultEditor(Timestamp.class)).setClickCountToStart(1);
		setDefaultRenderer(Object.class, new LSTableCellRenderer());
		((DefaultCellEditor)getDefaultEditor(Object.class)).setClickCountToStart(1);
		setDefaultRenderer(double.class, new LSTableCellRenderer());
		setDefaultRenderer(int.class, new LSTableCellRenderer());
		setDefaultRenderer(boolean.class, new LSTableCellRenderer());
	}

	private DefaultTableModel createTableModel() {
		tableModel = new DefaultTableModel();
		tableModel.setColumnIdentifiers(columnNames);
		return tableModel;
	}

	/**
	 * The renderer and editor type come from the actual value in row 0, for example Double for a
	 * column of Doubles. The table must have a row with a non-null value in that column when this
	 * is called.
	 */
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	/**
	 * Each inner array is a pair of an Integer column index and a Boolean editable flag.
	 */
	public void setColumnsEditable(Object[][] columnsEditable) {
		for(int i=0; i<columnsEditable.length; i++) {
			setColumnEditable((Integer)columnsEditable[i][0],(Boolean)columnsEditable[i][1]);
		}
	}

	/**
	 * Editability is stored as the presence of the column key: true stores it, false removes it.
	 * isCellEditable ignores the row.
	 */
	public void setColumnEditable(Integer columnIndex, Boolean isEditable) {
		if(isEditable) {
			columnsEditableHashMap.put(columnIndex, true);
		} else {
			columnsEditableHashMap.remove(columnIndex);
		}
	}

	public boolean isCellEditable(int row, int column) {
		if (columnsEditableHashMap.get(column)!=null) { return true; } else { return false; }
	}

	/**
	 * Stops the active editor and commits its current value to the model. Nothing happens when no
	 * cell is being edited.
	 */
	public void stopAllCellEditing() {
		for (int i = 0; i < getModel().getRowCount(); i++) {
			if(getCellEditor() != null) {
				getCellEditor().stopCellEditing();
			}
		}
	}

	/**
	 * Returns the DefaultTableModel field, so callers can use setRowCount and insertRow without
	 * casting.
	 */
	public DefaultTableModel getModel() {
		return tableModel;
	}

	public void setCellBackground(int row, int column, Color cellBackground) {
		Point p = new Point(row, column);
		cellBackgroundsHashMap.remove(p);
		cellBackgroundsHashMap.put(p, cellBackground);
	}

	public Color getCellBackground(int row, int column) {
		Color color = getBackground();
		Point p = new Point(row, column);
		if (cellBackgroundsHashMap.get(p)!=null ) {
			color = cellBackgroundsHashMap.get(p);
		}
		return color;
	}

	public void setCellForeground(int row, int column, Color cellForeground) {
		Point p = new Point(row, column);
		cellForegroundsHashMap.remove(p);
		cellForegroundsHashMap.put(p, cellForeground);
	}

	public Color getCellForeground(int row, int column) {
		Color color = getForeground();
		Point p = new Point(row, column);
		if (cellForegroundsHashMap.get(p)!=null) {
			color = cellForegroundsHashMap.get(p);
		}
		return color;
	}

	public void setCellFont(int row, int column, Font font) {
		Point p = new Point(row, column);
		cellFontsHashMap.remove(p);
		cellFontsHashMap.put(p, font);
	}

	public Font getCellFont(int row, int column) {
		Font font = getFont();
		Point p = new Point(row, column);
		if (cellFontsHashMap.get(p)!=null ) {
			font = cellFontsHashMap.get(p);
		}
		return font;
	}

	private class MouseListen extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {

			int col = getColumnModel().getColumnIndexAtX(e.getX());
			// The row is computed from the y coordinate and the fixed 25-pixel row height, so y =
			// 60 gives row 2.
			int row = e.getY() / getRowHeight();

			if(row < getRowCount() && row >= 0 && col < getColumnCount() && col >= 0){
				setRowSelectionInterval(row, row);
				Object value = getValueAt(row, col);
				// A cell holding a JButton or JCheckBox object is clicked in code, which fires
				// that component's listeners.
				if(value instanceof JButton) {
					((JButton) value).doClick();
				} else if(value instanceof JCheckBox) {
					((JCheckBox) value).doClick();
				}
				getCellRenderer(row, col);
			}
		}
	}
}
