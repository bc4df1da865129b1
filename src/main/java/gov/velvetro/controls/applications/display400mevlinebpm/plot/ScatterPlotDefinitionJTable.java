/*
 * Shows a ScatterPlotDefinition as an editable Swing table with one row per plot and sixteen fixed
 * columns. The inner model reads and writes every cell straight through the definition's per-row
 * getters and setters, so the table keeps no copy of the data. The constructor fits combo-box
 * editors to the two BPM columns and the BLM/EFF name column, and it sets the column widths. On
 * its first paint the table attaches a window listener to each enclosing Window, and closing that
 * window removes the listener again through deleteListener.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrayJComboBox;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ScatterPlotDefinitionJTable extends JTable {
	static private final long serialVersionUID = 1;
	private ScatterPlotDefinition definition;
	/**
	 * Set once paintComponent has attached wl to an enclosing window, so later paints do not add
	 * it again; deleteListener clears it.
	 */
	private boolean establishedWindowListener = false; 
	private WindowListener wl = new TableWindowListener();
	
	public ScatterPlotDefinitionJTable(final ScatterPlotDefinition definition) {
		setModel(new ScatterPlotDefinitionJTableModel(definition));
			
		this.definition = definition; 
		
		setShowGrid(false);
		// An anchor of -1 leaves no column marked as the selection anchor when the table first
		// appears.
		getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

		// These column indexes must match the order of the model's columnNames: 3 is Horz BPM, 8
		// is Vert BPM and 14 is BLM/EFF Name.
		TableColumn xBPMColumn = getColumnModel().getColumn(3);
		// Each BPM editor offers both planes: the constructor gets the column's own plane and the
		// other plane's list is appended, so column 8 is the mirror image of this one.
		LineElementArrayJComboBox xBPMDevices = new LineElementArrayJComboBox(LineElementArrays.horzBPMArray, true);
		xBPMDevices.addLineElementArray(LineElementArrays.vertBPMArray);
		xBPMColumn.setCellEditor(new DefaultCellEditor(xBPMDevices));

		TableColumn yBPMColumn = getColumnModel().getColumn(8);
		LineElementArrayJComboBox yBPMDevices = new LineElementArrayJComboBox(LineElementArrays.vertBPMArray, true);
		yBPMDevices.addLineElementArray(LineElementArrays.horzBPMArray);
		yBPMColumn.setCellEditor(new DefaultCellEditor(yBPMDevices));


		TableColumn blmNameColumn = getColumnModel().getColumn(14);
		LineElementArrayJComboBox blmNames = new LineElementArrayJComboBox(LineElementArrays.getBLMArray(), true, true);
		blmNames.addLineElementArray(LineElementArrays.boosterEffArray, false);
		blmNameColumn.setCellEditor(new DefaultCellEditor(blmNames));
		
		// The loop bound of 16 matches the model's column count; the two BLM/EFF columns, 13 and
		// 14, get a width of 100 and the rest get 50.
		for (int i = 0; i < 16; i++) {
			TableColumn tableColumn = getColumnModel().getColumn(i);
			
			if (i == 13)
				tableColumn.setPreferredWidth(100);
			else if (i == 14)
				tableColumn.setPreferredWidth(100);
			else
				tableColumn.setPreferredWidth(50);
		}
	}
	
	/**
	 * This runs at paint time because a table has no parent until it is added to a container. The
	 * walk does not stop at the first Window, so every Window ancestor gets wl.
	 */
	protected void paintComponent(Graphics g) {
		if (!establishedWindowListener) {
			Container parent = getParent(); 
			while (parent != null) {
				if (parent instanceof Window) {
					((Window)parent).addWindowListener(wl);
					establishedWindowListener = true;
				}
				
				parent = parent.getParent();
			}
		}
		
		super.paintComponent(g);
	}

	/**
	 * Walks the current parent chain, so wl is detached only from windows the table is still
	 * inside. TableWindowListener calls this when the window closes, and a later paint can attach
	 * it again.
	 */
	public void deleteListener() {
		if (establishedWindowListener) {
			Container parent = getParent(); 
			while (parent != null) {
				if (parent instanceof Window) {
					((Window)parent).removeWindowListener(wl);
					establishedWindowListener = false;
				}
				
				parent = parent.getParent();
			}
		}
	}
	
	/**
	 * Both closing and closed call deleteListener; once the first call has cleared the flag, the
	 * second call does nothing.
	 */
	public class TableWindowListener extends WindowAdapter {
		public void windowClosed(WindowEvent e) {
			deleteListener();
		}
		
		public void windowClosing(WindowEvent e) {
			deleteListener();
		}
	}
	
	/**
	 * Reads rows from the outer table's definition field; the constructor parameter of the same
	 * name is not used.
	 */
	class ScatterPlotDefinitionJTableModel extends AbstractTableModel {
		static private final long serialVersionUID = 1;
		/**
		 * The index into this array is the column index used by getValueAt, getColumnClass,
		 * setValueAt and the editor setup in the outer constructor.
		 */
		String[] columnNames = new String [16];
		
		public ScatterPlotDefinitionJTableModel(final ScatterPlotDefinition definition) {
			columnNames[0] = "Plot";
			columnNames[1] = "Title";
			columnNames[2] = "Radius";
			columnNames[3] = "Horz BPM";
			columnNames[4] = "Horz Min";
			columnNames[5] = "Horz Max";
			columnNames[6] = "Horz Center";
			columnNames[7] = "Horz Target";
			columnNames[8] = "Vert BPM";
			columnNames[9] = "Vert Min";
			columnNames[10] = "Vert Max";
			columnNames[11] = "Vert Center";
			columnNames[12] = "Vert Target";
			columnNames[13] = "Plot BLM/EFF";
			columnNames[14] = "BLM/EFF Name";
			columnNames[15] = "BLM Max";
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
	
		public int getRowCount() {
			return definition.getTableNumPlots();
		}
	
		public String getColumnName(int col) {
			return columnNames[col];
		}
	
		/**
		 * Primitive values are boxed to match getColumnClass; for example, column 2 returns the
		 * row's radius as a Double. Any column past 15 falls back to the Plot flag.
		 */
		public Object getValueAt(int row, int col) {
			if (col == 0)
				return new Boolean(definition.getTableDoPlot(row));
			else if (col == 1)
				return definition.getTableTitle(row);
			else if (col == 2)
				return new Double(definition.getTableRadius(row));
			else if (col == 3)
				return definition.getTableHorzBPM(row);
			else if (col == 4)
				return new Double(definition.getTableHorzMin(row));
			else if (col == 5)
				return new Double(definition.getTableHorzMax(row));
			else if (col == 6)
				return new Double(definition.getTableHorzCenter(row));
			else if (col == 7)
				return new Double(definition.getTableHorzTarget(row));
			else if (col == 8)
				return definition.getTableVertBPM(row);
			else if (col == 9)
				return new Double(definition.getTableVertMin(row));
			else if (col == 10)
				return new Double(definition.getTableVertMax(row));
			else if (col == 11)
				return new Double(definition.getTableVertCenter(row));
			else if (col == 12)
				return new Double(definition.getTableVertTarget(row));
			else if (col == 13)
				return new Boolean(definition.getTablePlotBLM(row));
			else if (col == 14)
				return definition.getTableBLMName(row);
			else if (col == 15)
				return new Double(definition.getTableBLMMax(row));
			else
				return new Boolean(definition.getTableDoPlot(row));
		}
	
		/**
		 * Boolean makes columns 0 and 13 show as check boxes. Columns 1, 3, 8 and 14 are String
		 * and the rest are Double, the same grouping that setValueAt checks against.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0 || columnIndex == 13)
				return Boolean.class;
			else if (columnIndex == 1 || columnIndex == 3 || columnIndex == 8 || columnIndex == 14)
				return String.class;
			else
				return Double.class;
		}
	
		public boolean isCellEditable(int row, int col) {
			return true;
		}
	
		public void setValueAt(Object value, int row, int col) {
			// A value of the wrong type for its column returns here with no write and no update
			// event; for example, a String sent to column 2 is dropped.
			if (col == 0 || col == 13) {
				if (!(value instanceof Boolean))
					return;
			}
			else if (col == 1 || col == 3 || col == 8 || col == 14) {
				if (!(value instanceof String))
					return;
			}
			else {
				if (!(value instanceof Double))
					return;
			}
			
			
			if (col == 0)
				definition.setTableDoPlot(row, (Boolean)value);
			else if (col == 1)
				definition.setTableTitle(row, (String)value);
			else if (col == 2)
				definition.setTableRadius(row, (Double)value);
			else if (col == 3)
				definition.setTableHorzBPM(row, (String)value);
			else if (col == 4)
				definition.setTableHorzMin(row, (Double)value);
			else if (col == 5)
				definition.setTableHorzMax(row, (Double)value);
			else if (col == 6)
				definition.setTableHorzCenter(row, (Double)value);
			else if (col == 7)
				definition.setTableHorzTarget(row, (Double)value);
			else if (col == 8)
				definition.setTableVertBPM(row, (String)value);
			else if (col == 9)
				definition.setTableVertMin(row, (Double)value);
			else if (col == 10)
				definition.setTableVertMax(row, (Double)value);
			else if (col == 11)
				definition.setTableVertCenter(row, (Double)value);
			else if (col == 12)
				definition.setTableVertTarget(row, (Double)value);
			else if (col == 13)
				definition.setTablePlotBLM(row, (Boolean)value);
			else if (col == 14)
				definition.setTableBLMName(row, (String)value);
			else if (col == 15)
				definition.setTableBLMMax(row, (Double)value);

			// Fired only after a write, so the view repaints this one cell from the definition.
			fireTableCellUpdated(row, col);
		}
	}
}
