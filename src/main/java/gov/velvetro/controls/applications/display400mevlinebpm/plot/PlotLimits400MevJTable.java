/*
 * Shows the thirteen plot limits of a PlotLimits400Mev as an editable two-column table of labels
 * and numeric values, and keeps the table and the limits in step both ways. A cell edit stores a
 * Double in the inner model, and the model listener turns that update into a call on the matching
 * limits setter. A change event from the limits runs validateLimits, which writes back only the
 * rows that differ. The table registers with the limits when it is built and with its ancestor
 * windows on first paint; deleteListener, called when such a window closes, removes both.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.applications.display400mevlinebpm.ApplicationColor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class PlotLimits400MevJTable extends JTable implements ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Limits object shown and edited; the model constructor and validateLimits read it, and the
	 * model listener writes it.
	 */
	PlotLimits400Mev limits;
	/**
	 * Model installed in the constructor; validateLimits and the model listener read and write
	 * through this reference.
	 */
	TableModel model;
	/**
	 * Guards deleteListener so the change listener is removed from limits only once.
	 */
	private boolean changeListenerRegistered = false;
	/**
	 * True once wl is on at least one ancestor window; it stops paintComponent from adding wl
	 * again and tells deleteListener there is something to remove.
	 */
	private boolean establishedWindowListener = false;
	/**
	 * A single instance is kept so the same object added to the windows can later be removed from
	 * them.
	 */
	private WindowListener wl = new TableWindowListener();
	/**
	 * Row count of the model; rows 0 to 12 map to the limits in one fixed order, shared by the
	 * model constructor, validateLimits and the model listener.
	 */
	private static final int NUMROW = 13;
	
	public PlotLimits400MevJTable(PlotLimits400Mev limits) {
		super();
		
		// The model must be set before the column model is queried below, since the columns are
		// created from it.
		setModel(new PlotLimits400MevJTableModel(limits));

		this.limits = limits;
		model = getModel();
		model.addTableModelListener(new PlotLimits400MevJTableModelListener());
		
		// Create decimal field and editor for use on individual cells
		DecimalFormat  df = new DecimalFormat("#0.###");
		// Editor component for the value cells; DoubleEditor reads its value back as a Double.
		DecimalField tf = new DecimalField(0.0, 9, df);
		DoubleEditor editor = new DoubleEditor(tf);
		// Column 1 reports Double as its class (taken from row 0), so this editor serves every
		// value cell.
		setDefaultEditor(Double.class,editor);
		getColumnModel().getColumn(0).setPreferredWidth(200);

		// Turn off all the grid lines
		setShowGrid(false);
		
		//Make current value data dark green
		for(int i=0; i<NUMROW; i++) {
			// With no column renderer set, this returns JTable's default renderer for Double, a
			// JLabel subclass, so the cast holds; the colour set on it applies to the value cells
			// it paints.
			JLabel tempL = (JLabel) this.getCellRenderer(i, 1);
			tempL.setForeground(ApplicationColor.DARK_GREEN);
		}
		
		// From here on, every limit change is mirrored into the table until deleteListener removes
		// this listener.
		limits.addChangeListener(this);
		changeListenerRegistered = true;
		
		getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
	}
	
	// Validate limits 
	public void validateLimits() {
		// A row is rewritten only when its stored Double differs from the limit. Each write fires
		// a cell update, and the model listener sends the same value back to limits, so this check
		// lets the exchange settle instead of repeating. Example: if limits holds a vertical
		// maximum of 4.0 while row 3 holds 3.0, only row 3 is written.
		if (limits.getHorzMin() != ((Double) model.getValueAt(0, 1)).doubleValue())
			model.setValueAt(new Double(limits.getHorzMin()),0,1);
		
		if (limits.getHorzMax() != ((Double) model.getValueAt(1, 1)).doubleValue())
			model.setValueAt(new Double(limits.getHorzMax()),1,1);
		
		if (limits.getVertMin() != ((Double) model.getValueAt(2, 1)).doubleValue())
			model.setValueAt(new Double(limits.getVertMin()),2,1);
		
		if (limits.getVertMax() != ((Double) model.getValueAt(3, 1)).doubleValue())
			model.setValueAt(new Double(limits.getVertMax()),3,1);
		
		if (limits.getIntensityMin() != ((Double) model.getValueAt(4, 1)).doubleValue())
			model.setValueAt(new Double(limits.getIntensityMin()),4,1);
		
		if (limits.getIntensityMax() != ((Double) model.getValueAt(5, 1)).doubleValue())
			model.setValueAt(new Double(limits.getIntensityMax()),5,1);
		
		if (limits.getLossMin() != ((Double) model.getValueAt(6, 1)).doubleValue())
			model.setValueAt(new Double(limits.getLossMin()),6,1);
		
		if (limits.getLossMax() != ((Double) model.getValueAt(7, 1)).doubleValue())
			model.setValueAt(new Double(limits.getLossMax()),7,1);
		
		if (limits.getLossBarDisplayMax() != ((Double) model.getValueAt(8, 1)).doubleValue())
			model.setValueAt(new Double(limits.getLossBarDisplayMax()),8,1);
		
		if (limits.getTimePlotTimeMin() != ((Double) model.getValueAt(9, 1)).doubleValue())
			model.setValueAt(new Double(limits.getTimePlotTimeMin()),9,1);
		
		if (limits.getTimePlotTimeMax() != ((Double) model.getValueAt(10, 1)).doubleValue())
			model.setValueAt(new Double(limits.getTimePlotTimeMax()),10,1);
		
		if (limits.getBoosterEffPlotMin() != ((Double) model.getValueAt(11, 1)).doubleValue())
			model.setValueAt(new Double(limits.getBoosterEffPlotMin()),11,1);
		
		if (limits.getBoosterEffPlotMax() != ((Double) model.getValueAt(12, 1)).doubleValue())
			model.setValueAt(new Double(limits.getBoosterEffPlotMax()),12,1);
	}
	
	// ChangeListener for Limits
	public void stateChanged(ChangeEvent e) {
		validateLimits();
	}
	
	// Override paintComponent to register a WindowListener
	protected void paintComponent(Graphics g) {
		// The ancestor windows are not known in the constructor, so wl is attached at first paint;
		// if no Window ancestor is found yet, the flag stays false and the search runs again on
		// the next paint.
		if (!establishedWindowListener) {
			Container container = this.getParent();
			// The whole parent chain is walked, so every Window ancestor, not only the nearest,
			// gets wl.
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
		// Clearing the flags makes a second call, such as windowClosed after windowClosing, do
		// nothing.
		if (changeListenerRegistered) { limits.removeChangeListener(this);  }
		changeListenerRegistered = false;

		// Removes wl from every Window in the current parent chain, mirroring the walk in
		// paintComponent.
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
	 * Both the closing and the closed event detach the table; whichever comes first does the work.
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
	 * Turns a cell update in the value column into a call on the limits setter that the row
	 * selects.
	 */
	class PlotLimits400MevJTableModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		
		// Ignores label cells and whole-table events, whose column is ALL_COLUMNS (-1).
		if (column != 1) return;
		
		Object value = model.getValueAt(row,column);
		
		//Check limits
		if (row < 0 || row > (NUMROW - 1)) return;
		
		// A value of any other type is ignored rather than cast.
		if (!(value instanceof Double)) return;
		
		double dvalue = ((Double) value).doubleValue();

		//HORZ_MIN,HORZ_MAX,VERT_MIN,VERT_MAX,INTENSITY_MIN_VALUE,INTENSITY_MAX_VALUE,
		//LOSS_MIN_VALUE,LOSS_MAX_VALUE,LOSS_DISPLAY_MAX,TIME_PLOT_TIME_MIN,TIME_PLOT_TIME_MAX,
		//BOOSTER_EFF_PLOT_MIN_VALUE,BOOSTER_EFF_PLOT_MAX_VALUE
		if (row == 0) {           //HORZ_MIN
        	// Example: editing row 0 to 1.5 stores Double 1.5 and calls setHorzMin(1.5).
        	limits.setHorzMin(dvalue);
        } else if (row == 1) {          //HORZ_MAX
        	limits.setHorzMax(dvalue);
        } else if (row == 2) {          //VERT_MIN
        	limits.setVertMin(dvalue);  
        } else if (row == 3) {          //VERT_MAX
        	limits.setVertMax(dvalue);
        } else if (row == 4) {          //INTENSITY_MIN_VALUE
        	limits.setIntensityMin(dvalue);
        } else if (row == 5) {          //INTENSITY_MAX_VALUE
        	limits.setIntensityMax(dvalue);
        } else if (row == 6) {          //LOSS_MIN_VALUE
        	limits.setLossMin(dvalue);  
        } else if (row == 7) {          //LOSS_MAX_VALUE
        	limits.setLossMax(dvalue);  
        } else if (row == 8) {          //LOSS_DISPLAY_MAX
        	limits.setLossBarDisplayMax(dvalue);
        } else if (row == 9) {          //TIME_PLOT_TIME_MIN
        	limits.setTimePlotTimeMin(dvalue);
        } else if (row == 10) {         //TIME_PLOT_TIME_MAX
        	limits.setTimePlotTimeMax(dvalue);
        } else if (row == 11) {         //BOOSTER_EFF_PLOT_MIN_VALUE
        	limits.setBoosterEffPlotMin(dvalue);
        } else if (row == 12) {         //BOOSTER_EFF_PLOT_MAX_VALUE
        	limits.setBoosterEffPlotMax(dvalue);
        }
		}
	}
	
	/**
	 * Returns the field's value as a Double, so setValueAt stores the type that validateLimits and
	 * the model listener expect.
	 */
	class DoubleEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		private DecimalField decimalField;
		public DoubleEditor(DecimalField tf) {
			super(tf);
			decimalField = tf;
		}
		public Object getCellEditorValue() {
			return new Double(decimalField.getValue());
		}
	}
	
	/**
	  * Table model holding a label and an editable value
	  * for each plot limit.
	  */
	 class PlotLimits400MevJTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		String[] columnNames = new String[2];
		 /**
		  * data[row][0] holds the label and data[row][1] holds the value, in the row order shared
		  * with validateLimits and the model listener.
		  */
		 Object[][] data = new Object[NUMROW][2];
		 
		 public PlotLimits400MevJTableModel(PlotLimits400Mev limits) { 
			 // Empty names leave the header blank.
			 columnNames[0] = "";
			 columnNames[1] = "";
			 // Values are copied from limits once here; later changes arrive through
			 // validateLimits.
			 data[0][0] = "Horizontal Minimum";							data[0][1] = new Double(limits.getHorzMin());
			 data[1][0] = "Horizontal Maximum";							data[1][1] = new Double(limits.getHorzMax());
			 data[2][0] = "Vertical Minimum";							data[2][1] = new Double(limits.getVertMin());
			 data[3][0] = "Vertical Maximum";							data[3][1] = new Double(limits.getVertMax());
			 data[4][0] = "Intensity Minimum";							data[4][1] = new Double(limits.getIntensityMin());
			 data[5][0] = "Intensity Maximum";							data[5][1] = new Double(limits.getIntensityMax());
			 data[6][0] = "Loss Minimum";								data[6][1] = new Double(limits.getLossMin());
			 data[7][0] = "Loss Maximum";								data[7][1] = new Double(limits.getLossMax());
			 data[8][0] = "Loss Bar Display Maximum";					data[8][1] = new Double(limits.getLossBarDisplayMax());
			 data[9][0] = "Time Plot Time Minimum";						data[9][1] = new Double(limits.getTimePlotTimeMin());
			 data[10][0] = "Time Plot Time Maximum";					data[10][1] = new Double(limits.getTimePlotTimeMax());
			 data[11][0] = "Booster Efficiency Plot Minimum";			data[11][1] = new Double(limits.getBoosterEffPlotMin());
			 data[12][0] = "Booster Efficiency Plot Maximum";			data[12][1] = new Double(limits.getBoosterEffPlotMax());
			 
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
			// The class comes from row 0: String for column 0 and Double for column 1, which
			// selects the Double editor and renderer for the value column.
			return getValueAt(0, c).getClass();
		}
		 @Override
		public boolean isCellEditable(int row, int col) {
			// Only the value column can be edited; labels are fixed.
			if (col == 1) return true;
			return false;
		}
		 @Override
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
	        // This single-cell event drives the model listener, so every write, whether from the
	        // editor or from validateLimits, also reaches limits.
	        fireTableCellUpdated(row, col);
	    }
	 }
}
