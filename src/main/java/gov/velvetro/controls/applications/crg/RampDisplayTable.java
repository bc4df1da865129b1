/*
 * Shows one ramp's slots as table rows, one row per slot. The first five columns come from the
 * Ramp: sequence, name or lattice step, DT, energy and time. Each further column is one Physics of
 * the Group, in the order of its physics list. The model builds only column names up front and
 * reads every cell from the Ramp or the Physics when asked.
 */
package gov.velvetro.controls.applications.crg;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class RampDisplayTable extends JTable implements CrgConstants {
	private static final long serialVersionUID = 1L;

	public RampDisplayTable(Group g, Ramp r) {
		setModel ( new RampDisplayTableModel(g, r) );
		getTableHeader().setResizingAllowed (false);
		getTableHeader().setReorderingAllowed (false);
		try {
			// Registers the renderer for every column whose getColumnClass is Double, which here
			// means DT, energy, time and any physics column whose first row holds data.
			setDefaultRenderer (Class.forName ("java.lang.Double"), new RampDataRenderer() );
		} catch (ClassNotFoundException e) {
			e.printStackTrace ();
		}
	}
	
	class RampDisplayTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private Group group;
	    private Ramp ramp;
	    private ArrayList<String> colNames = new ArrayList<String>();
	    private int nCols = 5;
	    private int nRows;
	    
	    public RampDisplayTableModel(Group g, Ramp r) {
	        group = g;
	        ramp = r;
	        nRows = r.getNumSlots();
	        // Five fixed columns plus one per physics parameter, so a group with 3 physics gives 8
	        // columns.
	        nCols += g.getNumPhysics();
	        // create column names
	        colNames.add ("SEQ");
	        // Only a type of exactly 4 labels column 1 as Lattice. Ramp's own checks test type
	        // bits, so a type with the 4 bit plus other bits keeps the Name column here.
	        if ( (r.getType() == 4) ) {
	            colNames.add ("Lattice");
	        } else {
	            colNames.add ("Name");
	        }
	        colNames.add ("DT");
	        colNames.add ("Energy");
	        colNames.add ("Time");
	        for (Iterator<Physics> j = g.getPhysicsList().iterator(); j.hasNext (); ) {
	            colNames.add (j.next().getName());
	        }
	        fillTable();
	    }

	    private void fillTable() {
	        

	    }

	    public int getRowCount() { return nRows; }

	    public int getColumnCount() { return nCols; }

	    public Object getValueAt(int row, int col) {
	        switch (col) {
	        case 0:
	            if ((ramp.getType() == 4)) {
	                return new Integer(ramp.getSlotNumber(row));
	            }
	            return new Integer(row+1);
	        case 1:
	            if ( ramp.getType() == 4 ) {
	                return new Integer( ramp.getStepNumber(row) );
	            }
	            return (ramp.getSlotName(row));
	        case 2:
	            return (new Double(ramp.getSlotDt(row)));
	        case 3:
	            return (new Double(ramp.getSlotEnergy(row)));
	        case 4:
	            return (new Double(ramp.getSlotTime(row)));
	        default:
	            Physics p;
	            PhysicsRampData rampData;
	            // Physics columns start at 5, so column 7 reads the third Physics in the group's
	            // list.
	            int param = col - 5;
	            p = group.getPhysicsList().get(param);
	            rampData = p.getRampData( ramp.getId() );
	            // A Physics with no data for this ramp id yields a String cell, which the default
	            // renderer draws instead of RampDataRenderer.
	            if (rampData == null) return "NO DATA";
	            return (new Double( rampData.getDisplayData(row) ));
	        }
	    }

	    public String getColumnName(int col) { return (colNames.get (col)); }

	    /**
	     * The class is taken from row 0's value, so each column's renderer follows what the first
	     * slot returns.
	     */
	    public Class<? extends Object> getColumnClass(int c) { return getValueAt(0, c).getClass(); }
	}
	
	static class RampDataRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * The formatter is static, so every renderer instance shares whichever formatter was built
		 * most recently.
		 */
		private static NumberFormat nf;
		
		public RampDataRenderer() {
			super();
			setHorizontalAlignment (RIGHT);
			setForeground ( Color.blue );
			nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits (3);
			nf.setMaximumFractionDigits (4);
		}
	
		public void setValue(Object value) {
			setText ( nf.format( value ));
		}
	
	}
	
	/**
	 * Prints the default fraction-digit limits, then the limits after setting them to 3 and 4,
	 * then those of a newly obtained instance.
	 */
	public static void main(String[] args) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		Util.pln ("Default format min # decimal places = " + nf.getMinimumFractionDigits() );
		Util.pln ("Default format max # decimal places = " + nf.getMaximumFractionDigits() );
		nf.setMinimumFractionDigits (3);
		nf.setMaximumFractionDigits (4);
		Util.pln ("Default format min # decimal places = " + nf.getMinimumFractionDigits() );
		Util.pln ("Default format max # decimal places = " + nf.getMaximumFractionDigits() );
		nf = NumberFormat.getNumberInstance();
		Util.pln ("Default format min # decimal places = " + nf.getMinimumFractionDigits() );
		Util.pln ("Default format max # decimal places = " + nf.getMaximumFractionDigits() );
	}
}
