/*
 * Read-only table of name, type and position for the elements of the shared lists in
 * LineElementArrays, filled once when the table is built. The inner model copies each list row by
 * row into three parallel lists. The table also attaches a listener to its enclosing windows on
 * first paint and detaches it when a window closes or is closing.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class LineElementArraysJTable extends JTable {
	
	private static final long serialVersionUID = 1L;
	
	TableModel model;

    private boolean establishedWindowListener = false;
    private WindowListener wl = new TableWindowListener();

    public LineElementArraysJTable() {
    	super();
    	
    	setModel(new LineElementArraysJTableModel());
    	model = getModel();

    	setShowGrid(false);

    	getColumnModel().getSelectionModel()
    		.setAnchorSelectionIndex(-1);
    }
    
    /**
     * Registration happens at paint time, when the table sits inside its containers. The flag
     * limits it to the first paint after each removal, and every Window ancestor found gets the
     * listener.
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
     * Walks the current ancestors and removes the listener from each Window, then clears the flag
     * so the next paint registers it again. If nothing was registered, it does nothing.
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

    class LineElementArraysJTableModel extends AbstractTableModel {

    	private static final long serialVersionUID = 1L;
    	
    	String columnNames[];
        ArrayList<String> names;
        ArrayList<String> types;
        ArrayList<Double> positions;
        
        int nrows = 0;
        int ncols = 3;

        public LineElementArraysJTableModel() {
            columnNames = new String[ncols];
            names = new ArrayList<String>(100);
            types = new ArrayList<String>(100);
            positions = new ArrayList<Double>(100);
            
            columnNames[0] = "Name";
            columnNames[1] = "Type";
            columnNames[2] = "Position";
            
            // Rows are grouped by list in this call order, each group sorted by position but not
            // merged with the others. For example, all quads come before the first horizontal BPM,
            // whatever their positions. Of the BLM lists, only MADC appears here.
            createTypeData(LineElementArrays.quadArray);
            createTypeData(LineElementArrays.horzBPMArray);
            createTypeData(LineElementArrays.vertBPMArray);
            createTypeData(LineElementArrays.intensityBPMArray);
            createTypeData(LineElementArrays.blmArrayMADC);
            createTypeData(LineElementArrays.dipoleArray);
            createTypeData(LineElementArrays.trimArray);
            createTypeData(LineElementArrays.multiwireArray);
        }
        
        private void createTypeData(LineElementArray a) {
        	for (int i=0; i < a.size(); i++) {
        		LineElement e = a.get(i);
        		// nrows always equals the current list sizes, so inserting at nrows appends. It
        		// counts rows across all createTypeData calls.
        		names.add(nrows, e.getName());
        		types.add(nrows, e.getElementType());
        		positions.add(nrows, new Double(e.getPosition()));
        		nrows += 1;
        	}
        }
 
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
 
        @Override
        public int getRowCount() {
            return names.size();
        }
 
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }
 
        @Override
        public Object getValueAt(int row, int col) {
        	if (col == 0) return names.get(row);
        	else if (col == 1) return types.get(row);
        	else if (col == 2) return positions.get(row);
        	else return null;
        }

        /**
         * Reports String for name and type and Double for position, which lets JTable pick its
         * numeric renderer for the third column.
         */
        @Override
        public Class<?> getColumnClass(int col) {
            if(col == 0 || col == 1) return "".getClass();
            else return (new Double(0.0).getClass());
        }
 
        /**
         * Since no cell is editable, editing never reaches the empty setValueAt below.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
 
        @Override
        public void setValueAt(Object value, int row, int col) {
        }
    }
}
