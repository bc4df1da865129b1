/*
 * Editable table over a PlaneAperature, with one row per slot and Double columns for z, lower
 * limit and upper limit. Edits pass straight through to the PlaneAperature. A z edit re-sorts it
 * and refreshes the whole table because rows can move, while a limit edit refreshes one cell.
 * Empty slots show as rows with z -1, which is how rows are added and deleted, as the header
 * tooltip says. Like the element table, it attaches a window listener on first paint and removes
 * it on close.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import gov.velvetro.controls.applications.display400mevlinebpm.plot.DecimalField;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class PlaneAperatureJTable extends JTable {
	
	private static final long serialVersionUID = 1L;
	
	PlaneAperature aperature;
	TableModel model;
	private boolean establishedWindowListener = false;
	private WindowListener wl = new TableWindowListener();
	private int numCol = 3;
	private int numRow = 0;
	
     //Implement table header tool tips.
    protected String[] columnToolTips = {null,null,null};

    /**
     * The model reads the outer aperature field, not its constructor argument, so that field must
     * be set before any cell is read. numRow is still 0 when setModel runs.
     */
    public PlaneAperatureJTable(PlaneAperature aperature) {
    	super();
    	
    	setModel(new PlaneAperatureJTableModel(aperature));
    	this.aperature = aperature;
    	model = getModel();
        //	    Set up the editor for the Double cells.
        DecimalField zField = new DecimalField(0.0, 9, new DecimalFormat("#0.###"));
        DoubleEditor zEditor = new DoubleEditor(zField);
        setDefaultEditor(Double.class, zEditor);
        
        setShowGrid(false);
        
        // The row count is fixed at capacity rather than getSize, so the empty slots after the
        // valid points stay visible for typing a new z.
        numRow = PlaneAperature.MAXARRAYSIZE;

    	getColumnModel().getSelectionModel()
    		.setAnchorSelectionIndex(-1);
    	
    	String tooltip = "To insert row type in z on a \"blank\" (-1.) line.  To Delete row type in -1.";
    	
    	columnToolTips[0] = tooltip;
    }
    
    //Implement table header tool tips.
    protected JTableHeader createDefaultTableHeader() {
        // Maps the column under the mouse to its model index, so a tooltip stays with its column
        // after reordering. Only Z has text; a null tooltip shows nothing.
        return new JTableHeader(columnModel) {
            private static final long serialVersionUID = 1L;
			public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                int realIndex = columnModel.getColumn(index).getModelIndex();
                return columnToolTips[realIndex];
            }
        };
    }
    
    class DoubleEditor extends DefaultCellEditor {

    	private static final long serialVersionUID = 1L;
    	
    	private DecimalField decimalField;
        public DoubleEditor(final DecimalField decimalField) {
            super(decimalField);
            this.decimalField = decimalField;
        }
        /**
         * Boxes the field's number as a Double so that setValueAt's instanceof check accepts the
         * edit.
         */
        public Object getCellEditorValue() {
            return new Double(decimalField.getValue());
        }
    }
    
    /**
     * Same scheme as the element table: on the first paint after each removal, the listener is
     * registered on every Window ancestor.
     */
    protected void paintComponent(Graphics g) {
    	if(!establishedWindowListener) {    		
    		Container container = getParent();
    		while(container != null) {
    			if( container instanceof Window ) {
    				((Window) container).addWindowListener(wl);
    				establishedWindowListener = true;
    			}
    			container = container.getParent();
    		}
    	}
    	super.paintComponent(g);
    }

    public class TableWindowListener extends WindowAdapter {
    	public void windowClosed(WindowEvent e) {
    		deleteListener();
    	}
    	public void windowClosing(WindowEvent e) {
    		deleteListener();
    	}
    }

    /**
     * Removes the listener from each current Window ancestor and clears the flag, so a later paint
     * registers it again.
     */
    public void deleteListener() {
    	if(establishedWindowListener) {
    		Container container = getParent();
    		while(container != null) {
    			if( container instanceof Window ) {
    				((Window) container).removeWindowListener(wl);
    				establishedWindowListener = false;
    			}
    			container = container.getParent();
    		}
    	}
    }

    class PlaneAperatureJTableModel extends AbstractTableModel {

    	private static final long serialVersionUID = 1L;
    	
    	String columnNames[];
 
        public PlaneAperatureJTableModel(PlaneAperature aperature) {
            columnNames = new String[numCol];
            
            columnNames[0] = "Z";
            columnNames[1] = "Lower Aperature";
            columnNames[2] = "Upper Aperature";
        }
 
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
 
        @Override
        public int getRowCount() {
            return numRow;
        }
 
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }
 
        @Override
        public Object getValueAt(int row, int col) {
        	if (col == 0) return new Double(aperature.getZ(row));
        	else if (col == 1) return new Double(aperature.getLower(row));
        	else if (col == 2) return new Double(aperature.getUpper(row));
        	else return null;
        }
        
        public Class<?> getColumnClass(int col) {
            return Double.class;
        }
 
        @Override
        public boolean isCellEditable(int row, int col) {
            return true;
        }
 
        @Override
        public void setValueAt(Object value, int row, int col) {
        	// Values that are not Double are ignored. Example: typing 3.5 into column 0 of empty
        	// row 7 sets z[7] to 3.5, sorts it among the valid points, and fires a full data
        	// change because the rows shift. Typing -1 removes the point instead.
        	if(value instanceof Double ) {
        		double dValue = ((Double) value).doubleValue();
        		if(col == 0) { aperature.setZ(row, dValue, true); fireTableDataChanged(); return; }
        		else {
        			if     (col == 1) aperature.setLower(row, dValue);
        			else if(col == 2) aperature.setUpper(row, dValue);
        			fireTableCellUpdated(row, col);
        		}
        	}
        }
    }
}
