/*
 * Shows a one-row table whose second cell holds the plot clock event, edited with a
 * ClockEventJComboBox, and keeps that cell and PlotOptions400Mev in step both ways. User edits
 * fire the model listener, which converts the cell text to an event number and stores it in the
 * options; options changes call stateChanged, which rewrites any cell that no longer matches. On
 * first paint the table registers a window listener on its enclosing windows, so that closing them
 * unregisters both listeners through deleteListener.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ClockEventJTable extends JTable implements ChangeListener {

	private static final long serialVersionUID = 1L;
	PlotOptions400Mev options;
	TableModel model;

	private boolean changeListenerRegistered = false;
	private boolean establishedWindowListener = false;
	private WindowListener wl = new TableWindowListener();
	/**
	 * Entries show the hex number and description but no name, with "None" available and selected
	 * by default.
	 */
	private ClockEventJComboBox cEvtJComboBox = new ClockEventJComboBox(true, false, true);

	public ClockEventJTable(PlotOptions400Mev opts) {
		super();
		// The model constructor reads cEvtJComboBox, which is already set because field
		// initializers run right after super().
		setModel(new ClockEventJTableModel(opts));
		options = opts;
		model = getModel();
		// Registered after the model is filled, so the initial values are not echoed back into the
		// options.
		model.addTableModelListener(new ClockEventJTableModelListener());
		getColumnModel().getColumn(1).setPreferredWidth(200);
		this.setShowGrid(false);
		options.addChangeListener(this);
		changeListenerRegistered = true;
		getColumnModel().getSelectionModel().setAnchorSelectionIndex( -1);		// de-select the row
		getColumnModel().getColumn(1).setCellEditor( new DefaultCellEditor( cEvtJComboBox));
	}
	
	public ClockEventJComboBox getEventEditor() {
		return cEvtJComboBox;
	}
	
	/**
	 * Ensure that settings in the PlotOptions400Mev are reflected in the JTable.
	 */
	public void validateOptions() {
		int numRows = this.getRowCount();
		for ( int i = 0; i < numRows; i++) {
			String itemValue = (String) model.getValueAt(i, 1);
			int eventNum = cEvtJComboBox.eventFromItem( itemValue);
			// Row i is compared with options clock event i; only differing cells are rewritten,
			// since each write fires tableChanged, which sends the cell's number back to the
			// options.
			if ( options.getDaqClockEvent(i) != eventNum) {
				model.setValueAt( cEvtJComboBox.itemString( options.getDaqClockEvent(i)), i, 1);
			}
		}
	}

	// ChangeListener
	public void stateChanged( ChangeEvent e) {
		// ensure that settings in the PlotOptions are reflected in the JTable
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
		// Removal walks the parents the table has now; a window no longer among them is not
		// reached.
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

	class ClockEventJTableModelListener implements TableModelListener {

		public void tableChanged( TableModelEvent e) {
			int row = e.getFirstRow();
			int column = e.getColumn();
			// Only edits to the event column go on to the options; events for the label column or
			// for all columns (-1) are ignored.
			if ( column != 1) {
				return;
			}
			Object value = model.getValueAt( row, column);
			int maxRows = getRowCount();
			if ( row >= 0 && row <= maxRows - 1) {
				if ( !(value instanceof String)) {
					return;
				}
				String itemValue = (String) value;
				// Text not found in the combo's table gives -1, which is passed to the options as
				// is.
				int eventNum = cEvtJComboBox.eventFromItem( itemValue);
				options.setDaqClockEvent( row, eventNum);
			}
			clearSelection();
		}
	}

	class ClockEventJTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		String[] columnNames = new String[2];
		// row, column
		Object data[][];

		public ClockEventJTableModel( PlotOptions400Mev opts) {
			// 0 - event name
			// 1 - event number entry (combo box)
			int numRows = 1;
			// Only one row, so the label stays "Plot Event:" without a row number.
			data = new Object[numRows][2];

			columnNames[0] = "";
			columnNames[1] = "";

			int m;
			// header 0
			m = 1;
			for ( int row = 0; row < numRows; row++) {
				String s = "Plot Event";
				if ( numRows > 1) {
					s = s + " " + (row + 1);
				}
				s = s + ":";
				data[row][0 * m] = s;
				data[row][1 * m] = cEvtJComboBox.itemString( opts.getDaqClockEvent( row));
			}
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
			// Column type comes from row 0, so both columns report String.
			return getValueAt( 0, c).getClass();
		}

		public boolean isCellEditable( int row, int col) {
			if ( col == 1) {
				return true;
			}
			return false;
		}

		public void setValueAt( Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated( row, col);
		}
	}
}
