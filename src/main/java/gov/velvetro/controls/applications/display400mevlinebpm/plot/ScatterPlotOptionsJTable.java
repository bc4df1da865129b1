package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.awt.Container;
import java.awt.Graphics;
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

/**
 * Class for the JTable which lists all the options for 
 * the orbit scatter plot display options. 
 */
public class ScatterPlotOptionsJTable extends JTable implements ChangeListener{
	/**
	 * Serial version is fixed at 1 and is not tied to any change in the table's fields.
	 */
	private static final long serialVersionUID = 1L;
ScatterPlotOptions options;
TableModel model;

/** 
 * true if we have been added as a listener to the options class.
 */
private boolean changeListenerRegistered = false;

/**
 * true if we have established a listener to the windows
 * element hierarchy above us.
 */
private boolean establishedWindowListener = false;

/** Window listener to make sure that we are removed from the listener list when the window closes */
private WindowListener wl = new TableWindowListener();

/**
 * Number of option rows. It sizes the model's data array and bounds the rows handled in
 * tableChanged. Row indices 0 to 14 must mean the same option in the model constructor,
 * validateOptions and tableChanged.
 */
private static final int NUMROW = 15;

	/**
	 * Constructor for JTable.  
	 * @param _options the ScatterPlotOptions containing all the plot options.
	 */
	public ScatterPlotOptionsJTable(ScatterPlotOptions _options){
		super();	
		// The model must be installed before getColumnModel is used below, because the table
		// builds its two columns from the model.
		setModel(new ScatterPlotOptionsJTableModel(_options));
		options = _options;
		model = getModel();
		// The model constructor fills its cells directly without firing events, so nothing is
		// written back to options while the table is built. From here on, every setValueAt is
		// passed on to options.
		model.addTableModelListener(new ScatterPlotOptionsJTableModelListener());
		getColumnModel().getColumn(0).setPreferredWidth(200);
		setShowGrid(false);
		// listen for any changes in the options (set programmaticaly or from this table)
		// and adjust the table elements accordingly.
		options.addChangeListener(this);
		// Lets deleteListener remove this table from options only once, although both
		// windowClosing and windowClosed call it.
		changeListenerRegistered = true;
		
		// clear the column selection anchor so that no column starts out selected
		getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
	}
	
	/**
	 * Method to make sure that the values that we are used to display are in 
	 * synch with the underlying options.
	 */
	public void validateOptions(){
	// common options
	if(options.getPlotScatterPlot() != ((Boolean)model.getValueAt(0,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotScatterPlot()), 0,1);	
	// Each row here must hold the same option as that row in the model constructor and in
	// tableChanged. The casts assume column 1 only ever holds Booleans.
	if(options.getPlotAxis() != ((Boolean)model.getValueAt(1,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotAxis()), 1,1);
	if(options.getPlotTarget() != ((Boolean)model.getValueAt(2,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotTarget()), 2,1);
	if(options.getPlotAperature() != ((Boolean)model.getValueAt(3,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotAperature()), 3,1);
	if(options.getPlotBorder() != ((Boolean)model.getValueAt(4,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotBorder()), 4,1);
	if(options.getPlotBLMAxis() != ((Boolean)model.getValueAt(5,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotBLMAxis()), 5,1);
	// orbit options
	if(options.getPlotHorzOrbit() != ((Boolean)model.getValueAt(6,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotHorzOrbit()), 6,1);	
	if(options.getPlotVertOrbit() != ((Boolean)model.getValueAt(7,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotVertOrbit()), 7,1);
	if(options.getPlotIntensityOrbit() != ((Boolean)model.getValueAt(8,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotIntensityOrbit()), 8,1);
	if(options.getPlotLossOrbit() != ((Boolean)model.getValueAt(9,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotLossOrbit()), 9,1);
	if(options.getPlotLossBarDisplay() != ((Boolean)model.getValueAt(10,1)).booleanValue())
		model.setValueAt(new Boolean(options.getPlotLossBarDisplay()), 10,1);
	if(options.getListHorzOrbit() != ((Boolean)model.getValueAt(11,1)).booleanValue())
		model.setValueAt(new Boolean(options.getListHorzOrbit()), 11,1);	
	if(options.getListVertOrbit() != ((Boolean)model.getValueAt(12,1)).booleanValue())
		model.setValueAt(new Boolean(options.getListVertOrbit()), 12,1);
	if(options.getListIntensityOrbit() != ((Boolean)model.getValueAt(13,1)).booleanValue())
		model.setValueAt(new Boolean(options.getListIntensityOrbit()), 13,1);
	if(options.getListLossOrbit() != ((Boolean)model.getValueAt(14,1)).booleanValue())
		model.setValueAt(new Boolean(options.getListLossOrbit()), 14,1);
	}


	/**
	 * Method which is called when we are notified of a change in the 
	 * driving options.
	 * @param e change event from set options.
	 */
	public void stateChanged(ChangeEvent e){
		// setValueAt fires a cell update, and the model listener turns that into an options
		// setter. If the setter notifies its listeners, this method runs again. The comparisons in
		// validateOptions then find nothing to change, which ends the loop.
		validateOptions();
		}



	/**
	 * On the first paint we register a window listener with the windows
	 * above us, so we can remove ourselves from the listener lists when
	 * the window closes.
	 * @param g the graphics context to draw with
	 */
	protected void paintComponent(Graphics g){
		// Before the first paint there may be no Window above the table yet. The flag is set only
		// once a Window is found, so the search is tried again on the next paint until one is
		// found.
		if(!establishedWindowListener){
			Container c = getParent();
			while(c != null){
             if(c instanceof java.awt.Window){
            	((java.awt.Window)c).addWindowListener(wl);
                establishedWindowListener = true;
             }
             // The walk keeps going past the first Window, so every Window ancestor gets the
             // listener.
             c = c.getParent(); 
            }
		}
		super.paintComponent(g);
	}
	
	/**
	 * Our method of removing ourselves from the options change listener
	 * and window listener lists.
	 */
	public void deleteListener(){
		// After one call both flags are false, so a second call from the other window event does
		// nothing.
		if(changeListenerRegistered)
		options.removeChangeListener(this);
	    changeListenerRegistered = false;
	    // Walks the same parent chain as paintComponent, so each Window that got the listener
	    // loses it again.
	    if(establishedWindowListener){
	    	Container c = getParent();
	    	while(c != null){
	    		if(c instanceof java.awt.Window){
	    			((java.awt.Window)c).removeWindowListener(wl);
	    			establishedWindowListener = false;
	    		}
	    		c = c.getParent();
	    	}
	    }	    
	}
	
	/**
	 * Window listener to make sure we are clean up when the window closes.
	 */
	public class TableWindowListener extends WindowAdapter{

		/**
		 * Method which is called when the window has been closed.
		 * This method is called so the close sequence can be controlled. 
		 * @param e the window event from the window.
		 */
		public void windowClosed(WindowEvent e){
			deleteListener();
		}
		
		/**
		 * Method which is called when the window is in the process of closing.
		 * This method is called so the close sequence can be controlled. 
		 * @param e the window event from the window.
		 */
		public void windowClosing(WindowEvent e){
			// If the window is disposed without a closing event, only windowClosed arrives. That
			// is why both handlers do the cleanup.
			deleteListener();
		}
	}
	
	/**
	 * Listener class for listening to changes in the table.
	 */
	class ScatterPlotOptionsJTableModelListener implements TableModelListener{

		/**
		 * This method is called whenever the contents of the table changes, i.e.
		 * the operator selects or unselects a checkbox.  The matching option
		 * is set to the new value.
		 */
		public void tableChanged(TableModelEvent e){
			int row = e.getFirstRow();
			int column = e.getColumn();
			// Only the check box column maps to an option. A whole-row event reports column -1 and
			// is ignored as well.
			if(column != 1) return;

			Object value = model.getValueAt(row,column);
			if(!(row >= 0 && row <= NUMROW-1)) return;
			// A value that is not a Boolean is never passed to an options setter.
			if (!(value instanceof Boolean)) return;
			boolean setted = ((Boolean)value).booleanValue();
				// The row-to-setter order must match the row labels set in the model constructor.
				if(row == 0)
					options.setPlotScatterPlot(setted);
				else if(row == 1)
					options.setPlotAxis(setted);
                else if(row == 2)
					options.setPlotTarget(setted);
                else if(row == 3)
					options.setPlotAperature(setted);
                else if(row == 4)
					options.setPlotBorder(setted);
                else if(row == 5) 
					options.setPlotBLMAxis(setted);
                else if(row == 6)
					options.setPlotHorzOrbit(setted);
                 else if(row == 7)
					options.setPlotVertOrbit(setted);
                 else if(row == 8)
					options.setPlotIntensityOrbit(setted);
                 else if(row == 9)
					options.setPlotLossOrbit(setted);
                 else if(row == 10)
					options.setPlotLossBarDisplay(setted);
		          else if(row == 11)
					options.setListHorzOrbit(setted);
                 else if(row == 12)
					options.setListVertOrbit(setted);
                 else if(row == 13)
					options.setListIntensityOrbit(setted);
                 else if(row == 14)
					options.setListLossOrbit(setted);
		}
	}
	
	/**
	 * Model which defines the look and feel of the 
	 * Scatter Plot Options JTable 
	 */
	class ScatterPlotOptionsJTableModel extends AbstractTableModel{
		// ID for searializable class
		private static final long serialVersionUID = 1L;

		/**
		 * String array defining the column headers
		 */
		String[] columnNames = new String[2];	
		
		/**
		 * Object array defining the contents of the table cells.
		 */		
		Object[][] data = new Object[NUMROW][2];
		
	    /**
	     * Constructor for the tables JTable
	     */
	    public ScatterPlotOptionsJTableModel(ScatterPlotOptions options){
		    columnNames[0] = "";
		    columnNames[1] = "";
		    data[0][0] = "Plot Scatter Plots";
		    // Putting a Boolean in column 1 makes getColumnClass report Boolean, which gives that
		    // column a check box renderer and editor.
		    data[0][1] = new Boolean(options.getPlotScatterPlot());
		    data[1][0] = "Plot Axis";
		    data[1][1] = new Boolean(options.getPlotAxis());
            data[2][0] = "Plot Target";
            data[2][1] = new Boolean(options.getPlotTarget());
            data[3][0] = "Plot Aperature";
            data[3][1] = new Boolean(options.getPlotAperature());
            data[4][0] = "Plot Border";
            data[4][1] = new Boolean(options.getPlotBorder());
            data[5][0] = "Plot BLM Axis";
            data[5][1] = new Boolean(options.getPlotBLMAxis());

            
            data[6][0] = "Plot Horizontal Orbit";
            data[6][1] = new Boolean(options.getPlotHorzOrbit());
            data[7][0] = "Plot Vertical Orbit";
            data[7][1] = new Boolean(options.getPlotVertOrbit());
            data[8][0] = "Plot Intensity";
            data[8][1] = new Boolean(options.getPlotIntensityOrbit());
            data[9][0] = "Plot Loss";
            data[9][1] = new Boolean(options.getPlotLossOrbit());
            data[10][0] = "Plot Loss Bar Display";
            data[10][1] = new Boolean(options.getPlotLossBarDisplay());
              
            data[11][0] = "List Horizontal Orbit";
            data[11][1] = new Boolean(options.getListHorzOrbit());
            data[12][0] = "List Vertical Orbit";
            data[12][1] = new Boolean(options.getListVertOrbit());
            data[13][0] = "List Intensity";
            data[13][1] = new Boolean(options.getListIntensityOrbit());
            data[14][0] = "List Loss";
            data[14][1] = new Boolean(options.getListLossOrbit());
	  }
	     
	    public int getColumnCount(){
	    	return columnNames.length;
	    }

	    public int getRowCount(){
	    	return data.length;
	    }
	    
	    public String getColumnName(int col){
	    	return columnNames[col];
	    }
	    
	    public Object getValueAt(int row, int col){
	    	return data[row][col];
	    }
	    
		/*
		 * JTable uses this method to determine the default renderer/
		 * editor for each cell.  If we didn't implement this method,
		 * then the last column would contain text ("true"/"false"),
		 * rather than a check rox.
		 */
		public Class<?> getColumnClass(int c){
			// Row 0 stands for the whole column, so every row of a column must hold the same type
			// and row 0 must not be null.
			return getValueAt(0,c).getClass();
		}
		
		/*
		 * Don't need to implement this method unless your table's
		 * editable.
		 */
		public boolean isCellEditable(int row, int col){
			// only the check box column of the table is editable
		if(col == 1)		
		return true;
		else
		return false;
	}
	
		
	    /**
         * Sets the object value for the cell at column
		 * <code>column</code> and row <code>row</code>.
         * <code>value</code> is the new value.
	     */
	    public void setValueAt(Object value, int row, int col){
	    	data[row][col] = value;
	        // Firing the update is what drives the table model listener, which writes the new
	        // value into options.
	        fireTableCellUpdated(row, col);
	    }
	}
}
