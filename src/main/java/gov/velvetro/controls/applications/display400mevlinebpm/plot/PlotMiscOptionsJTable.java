/*
 * Shows seven boolean plot options of a PlotOptions400Mev as a table of labels and check boxes,
 * and keeps the table and the options in step both ways. Toggling a check box stores a Boolean in
 * the inner model; the model listener then calls the matching options setter and clears the
 * selection. A change event from the options runs validateOptions, which rewrites only the rows
 * that differ. The table registers with the options when it is built and with its ancestor windows
 * on first paint; deleteListener, called when such a window closes, removes both.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class PlotMiscOptionsJTable extends JTable implements ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Options object shown and edited; the model constructor and validateOptions read it, and the
	 * model listener writes it.
	 */
	PlotOptions400Mev options;
	TableModel model;
	private boolean changeListenerRegistered = false;
	/**
	 * Set once wl is on at least one ancestor window, and cleared again by deleteListener.
	 */
	private boolean establishedWindowListener = false;
	private WindowListener wl = new TableWindowListener();

	public PlotMiscOptionsJTable(PlotOptions400Mev options) {
		super();
		
		// Column 1 holds Booleans, so JTable's default Boolean renderer and editor show and toggle
		// check boxes; no custom editor is installed.
		setModel(new PlotMiscOptionsJTableModel(options));

		this.options = options;
		model = getModel();
		model.addTableModelListener(new PlotMiscOptionsJTableModelListener());
		
		getColumnModel().getColumn(0).setPreferredWidth(200);

		// Turn off all the grid lines
		setShowGrid(false);

		// From here on, every option change is mirrored into the table until deleteListener
		// removes this listener.
		options.addChangeListener(this);
		changeListenerRegistered = true;
		
		getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
	}
	
	// Validate options 
	public void validateOptions() {
		// Only differing rows are written. Each write fires a cell update that the model listener
		// returns to options as the same value, so the comparison stops the exchange from
		// repeating. Example: if options has plot symbols on while row 1 holds false, only row 1
		// is set to true.
		if (options.getConnectPoints() != ((Boolean) model.getValueAt(0, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getConnectPoints()),0,1);
		
		if (options.getPlotSymbols() != ((Boolean) model.getValueAt(1, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getPlotSymbols()),1,1);
		
		if (options.getPlotOverlay() != ((Boolean) model.getValueAt(2, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getPlotOverlay()),2,1);
		
		if (options.getHighlightOverlay() != ((Boolean) model.getValueAt(3, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getHighlightOverlay()),3,1);
		
		if (options.getSubtractDesiredPositions() != ((Boolean) model.getValueAt(4, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getSubtractDesiredPositions()),4,1);
		
		if (options.getSubtractReferenceOrbit() != ((Boolean) model.getValueAt(5, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getSubtractReferenceOrbit()),5,1);
		
		if (options.getPlotAperature() != ((Boolean) model.getValueAt(6, 1)).booleanValue())
			model.setValueAt(new Boolean(options.getPlotAperature()),6,1);
	}
	
	// ChangeListener for Options
	public void stateChanged(ChangeEvent e) {
		validateOptions();
	}
	
	// Override paintComponent to register a WindowListener
	protected void paintComponent(Graphics g) {
		// Attached at first paint because the parent windows are unknown in the constructor; the
		// search repeats on each paint until a Window ancestor is found, then wl is added to every
		// Window in the chain.
		if (!establishedWindowListener) {
			Container container = this.getParent();
			while (container != null) {
				if (container instanceof Window) {
					((Window) container).addWindowListener(wl);
					establishedWindowListener = true;
				}
				container = container.getParent();
			}
		}
		super.paintComponent(g);
	}
	
	// Method to delete ChangeListener
	public void deleteListener() {
		// Clearing both flags makes a repeat call, such as windowClosed after windowClosing, do
		// nothing.
		if (changeListenerRegistered) { options.removeChangeListener(this); }
		changeListenerRegistered = false;

		if (establishedWindowListener) {
			Container container = this.getParent();
			while (container != null) {
				if (container instanceof Window) {
					((Window) container).removeWindowListener(wl);
					establishedWindowListener = false;
				}
				container = container.getParent();
			}
		}
	}
	
	/**
	 * Either the closing or the closed event detaches the table.
	 */
	public class TableWindowListener extends WindowAdapter {
		public void windowClosed(WindowEvent e) {
			deleteListener();
		}
		
		public void windowClosing(WindowEvent e) {
			deleteListener();
		}
	}

	class PlotMiscOptionsJTableModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		
		// Ignores label cells and whole-table events, whose column is ALL_COLUMNS (-1).
		if (column != 1) return;
		
		Object value = model.getValueAt(row,column);
		
		//Check row range
		if (row < 0 || row > 6) { clearSelection(); return; }
		
		if (!(value instanceof Boolean)) return;
		
		boolean bvalue = ((Boolean) value).booleanValue();

		//Check row
		if (row == 0) {            //CONNECT_POINTS
        	// Example: unchecking row 0 stores Boolean false and calls setConnectPoints(false).
        	options.setConnectPoints(bvalue);
        } else if (row == 1) {     //PLOT_SYMBOLS
        	options.setPlotSymbols(bvalue);
        } else if (row == 2) {     //PLOT_OVERLAY
        	options.setPlotOverlay(bvalue);
        } else if (row == 3) {     //HIGHLIGHT_OVERLAY
        	options.setHighlightOverlay(bvalue);
        } else if (row == 4) {     //SUBTRACT_DESIRED_POSITIONS
        	options.setSubtractDesiredPositions(bvalue);
        } else if (row == 5) {     //SUBTRACT_REFERENCE_ORBIT
        	options.setSubtractReferenceOrbit(bvalue);
        } else if (row == 6) {     //PLOT_APERATURE
        	options.setPlotAperature(bvalue);
        }
		// Runs after every handled toggle, so the edited row does not stay selected.
		clearSelection();
		}
	}
	
	/**
	 * Table model holding a label and an editable check box
	 * for each miscellaneous plot option.
	 */
	class PlotMiscOptionsJTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		String[] columnNames = new String[2];
		 /**
		  * Seven rows, each a label and a Boolean, in the order shared with validateOptions and
		  * the model listener.
		  */
		 Object[][] data = new Object[7][2];
		 
		 public PlotMiscOptionsJTableModel(PlotOptions400Mev options) { 
			 columnNames[0] = "";
			 columnNames[1] = "";
			 data[0][0] = "Connect Points";            data[0][1] = new Boolean(options.getConnectPoints());
			 data[1][0] = "Plot Symbols";              data[1][1] = new Boolean(options.getPlotSymbols());
			 data[2][0] = "Plot Overlay";              data[2][1] = new Boolean(options.getPlotOverlay());
			 data[3][0] = "Highlight Overlay";         data[3][1] = new Boolean(options.getHighlightOverlay());
			 data[4][0] = "Subtract Desired Positions";data[4][1] = new Boolean(options.getSubtractDesiredPositions());
			 data[5][0] = "Subtract Reference Orbit";  data[5][1] = new Boolean(options.getSubtractReferenceOrbit());
			 data[6][0] = "Plot Aperature";            data[6][1] = new Boolean(options.getPlotAperature());
			 
		}
		 @Override
		public int getColumnCount() {
		        return columnNames.length;
		}
		 @Override
		public int getRowCount() {
		return data.length;
		}
		 @Override
		public String getColumnName(int col) {
		        return columnNames[col];
		}
		 @Override
		public Object getValueAt(int row, int col) {
		        return data[row][col];
		}
		 @Override
		public Class<?> getColumnClass(int c) {
			// Row 0 gives String for column 0 and Boolean for column 1; the Boolean class is what
			// makes JTable draw the value column as check boxes.
			return getValueAt(0, c).getClass();
		}
		 @Override
		public boolean isCellEditable(int row, int col) {
			// Only the check box column can be edited.
			if (col == 1) return true;
			return false;
		}
		 @Override
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
	        // This single-cell event drives the model listener, so every write, whether from the
	        // editor or from validateOptions, is passed on to options.
	        fireTableCellUpdated(row, col);
	    }
	 }
}
