/*
 * Shows four labelled rows of HistoryPlotOptions values (number of pulses, pulse number, pulses to
 * skip, max time points) with the value column editable, and keeps it and the options in step both
 * ways. An edit fires the model listener, which picks the setter by row; an options change calls
 * stateChanged, which rewrites only the cells whose Integer differs. On first paint the table
 * hooks a window listener onto its enclosing windows, and closing one runs deleteListener to drop
 * both registrations.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.applications.display400mevlinebpm.ApplicationColor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class HistoryPlotOptionsJTable extends JTable implements ChangeListener {

	private static final long serialVersionUID = 1L;
	HistoryPlotOptions options;
	TableModel model;

	private boolean changeListenerRegistered = false;
	private boolean establishedWindowListener = false;
	private WindowListener wl = new TableWindowListener();

	/**
	 * Row count shared by the model array, the renderer loop and the listener's range check; rows
	 * must stay in the order the model constructor fills them.
	 */
	private static final int NUMROW = 4;

	public HistoryPlotOptionsJTable(HistoryPlotOptions options) {
		super();
		setModel(new HistoryPlotOptionsJTableModel(options));
		this.options = options;
		model = getModel();
		model.addTableModelListener(new HistoryPlotOptionsJTableModelListener());
		getColumnModel().getColumn(0).setPreferredWidth(200);
		this.setShowGrid(false);
		for ( int i = 0; i < NUMROW; i++) {
			((JLabel) getCellRenderer(i, 1)).setForeground(ApplicationColor.DARK_GREEN);
		}
		options.addChangeListener(this);
		changeListenerRegistered = true;
		getColumnModel().getSelectionModel().setAnchorSelectionIndex( -1);		// de-select the row
	}

	/**
	 * Ensure that settings in the HistoryPlotOptions are reflected in the JTable.
	 */
	public void validateOptions() {
		// Each write fires tableChanged, which calls the matching setter with the same value;
		// skipping equal cells avoids those calls.
		if ( options.getNumPulses() != ((Integer) model.getValueAt( 0, 1)).intValue()) {
			model.setValueAt( new Integer( options.getNumPulses()), 0, 1);
		}
		if ( options.getPulseNumber() != ((Integer) model.getValueAt( 1, 1)).intValue()) {
			model.setValueAt( new Integer( options.getPulseNumber()), 1, 1);
		}
		if ( options.getPulsesSkip() != ((Integer) model.getValueAt( 2, 1)).intValue()) {
			model.setValueAt( new Integer( options.getPulsesSkip()), 2, 1);
		}
		if ( options.getMaxTimePoints() != ((Integer) model.getValueAt( 3, 1)).intValue()) {
			model.setValueAt( new Integer( options.getMaxTimePoints()), 3, 1);
		}
	}

	// ChangeListener
	public void stateChanged( ChangeEvent e) {
		// ensure that settings in the HistoryPlotOptions are reflected in the JTable
		validateOptions();
	}

	@Override
	protected void paintComponent( Graphics g) {
		Container parent = getParent();
		// find top level window
		if ( !establishedWindowListener) {
			while ( parent != null) {
				if ( parent instanceof Window) {
					((Window) parent).addWindowListener(wl);
					establishedWindowListener = true;
				}
				parent = parent.getParent();
			}
		}
		super.paintComponent( g);
	}

	public void deleteListener() {
		if ( changeListenerRegistered) {
			options.removeChangeListener(this);
		}
		changeListenerRegistered = false;
		// Removal reaches only windows still among the parents; the flag clears once one is found.
		if ( establishedWindowListener) {
			Container parent = getParent();
			while ( parent != null) {
				if ( parent instanceof Window) {
					((Window) parent).removeWindowListener(wl);
					establishedWindowListener = false;
				}
				parent = parent.getParent();
			}
		}
	}

	public class TableWindowListener extends WindowAdapter {
		public void windowClosed( WindowEvent e) {
			deleteListener();
		}

		public void windowClosing( WindowEvent e) {
			deleteListener();
		}
	}

	class HistoryPlotOptionsJTableModelListener implements TableModelListener {

		public void tableChanged( TableModelEvent e) {
			int row = e.getFirstRow();
			int column = e.getColumn();
			if ( column != 1) {
				return;
			}
			Object value = model.getValueAt( row, column);
			// Rejects the header-row index -1 and any row past the fourth.
			if ( !(row >= 0 && row <= NUMROW - 1)) {
				return;
			}
			// Values of another type are ignored, so setters only receive whole numbers.
			if ( !(value instanceof Integer)) {
				return;
			}
			int intValue = (Integer) value;
			// Row order here must match the model constructor: 0 pulses, 1 pulse number, 2 skip, 3
			// max time points.
			if ( row == 0) {
				options.setNumPulses( intValue);
			} else if ( row == 1) {
				options.setPulseNumber( intValue);
			} else if ( row == 2) {
				options.setPulsesSkip( intValue);
			} else if ( row == 3) {
				options.setMaxTimePoints( intValue);
			}
		}
	}

	class HistoryPlotOptionsJTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		String[] columnNames = new String[2];
		// row, column
		Object data[][] = new Object[NUMROW][2];

		/**
		 * Reads the options once; the model listener is attached afterwards, so this fill triggers
		 * no setter.
		 */
		public HistoryPlotOptionsJTableModel(HistoryPlotOptions options) {
			// 0 - number of pulses
			// 1 - pulse number
			// 2 - pulses to skip
			// 3 - max time points

			int m;
			columnNames[0] = "";
			columnNames[1] = "";

			// header 0
			m = 1;
			data[0][0 * m] = "Number of Pulses";
			data[0][1 * m] = new Integer(options.getNumPulses());

			// header 1
			data[1][0 * m] = "Pulse Number";
			data[1][1 * m] = new Integer(options.getPulseNumber());

			// header 2
			data[2][0 * m] = "Pulses to Skip";
			data[2][1 * m] = new Integer(options.getPulsesSkip());

			// header 3
			data[3][0 * m] = "Max Time Points";
			data[3][1 * m] = new Integer(options.getMaxTimePoints());
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName( int col) {
			return columnNames[col];
		}

		public Object getValueAt( int row, int col) {
			return data[row][col];
		}

		public Class<?> getColumnClass( int c) {
			// Row 0 fixes the type: String for labels and Integer for values, which makes JTable
			// pick its number renderer and editor for column 1.
			return getValueAt( 0, c).getClass();
		}

		public boolean isCellEditable( int row, int col) {
			if ( col == 1) {
				return true;
			}
			return false;
		}

		/**
		 * Stores the value unchecked; the cell-update event is what carries an edit on to the
		 * options.
		 */
		public void setValueAt( Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated( row, col);
		}
	}
}
