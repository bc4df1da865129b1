/*
 * Shows a Swing table for one group and ramp, with one row per ramp slot. The first column is
 * headed "Slot" and is followed by one column per card in the group, headed by the card's name.
 * The model reads the card names once, at construction, so cards added to the group later do not
 * appear. getValueAt computes every cell rather than reading stored data: column 0 gives the
 * one-based slot number and the other columns give the card's zero-based index. A renderer for
 * Double cells shows 3 to 4 decimal places, and main prints NumberFormat's fraction-digit
 * settings.
 */
package gov.velvetro.controls.applications.crg;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CalcDisplayTable extends JTable implements CrgConstants {
	private static final long serialVersionUID = 1L;
	
    public CalcDisplayTable(Group g, Ramp r){
        setModel(new CalcDisplayTableModel(g, r));
        getTableHeader().setResizingAllowed(false);
        getTableHeader().setReorderingAllowed(false);   
        // set renderer for cells to display in a particular format
        try {
			// The renderer is registered for Double, so it only applies to columns whose
			// getColumnClass reports Double. The columns here report Integer and use the default
			// renderer.
			setDefaultRenderer( Class.forName("java.lang.Double"), new RampDataRenderer());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

    }

    class CalcDisplayTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<String> colNames = new ArrayList<String>();
		/**
		 * Starts at 1 for the slot column, and the constructor adds one column per card, so a
		 * group with 2 cards gives 3 columns.
		 */
		private int nCols = 1;	// make room for Slot #
		private int nRows;
		
		public CalcDisplayTableModel(Group g, Ramp r){
			nRows = r.getNumSlots();
			nCols += g.getNumCards();
			colNames.add("Slot");
			Iterator<Card> j = g.getCardList().iterator();
			while (j.hasNext()) {
				colNames.add(j.next().getName());
			}
			fillTable();
		}

		private void fillTable() {
		}
        
		public int getRowCount() {
			return nRows;
		}

		public int getColumnCount() {
			return nCols;
		}

		public Object getValueAt( int row, int col ){
			switch(col) {
			case 0:
				// Rows are zero-based but slots are shown one-based, so row 0 displays 1.
				return new Integer(row + 1);
			default:
				// Column 1 maps to 0, which is the first card.
				int param = col-1;
				return new Integer(param);
			}
		}
        
		public String getColumnName( int col ){
			return colNames.get(col);
		}

		public Class<? extends Object> getColumnClass( int c ){
			// The type is taken from row 0. getValueAt does not check the row, so this works even
			// when the ramp has no slots, and every column reports Integer.
			return getValueAt( 0, c ).getClass();
		}
	}

	static class RampDataRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		/**
		 * This field is static, so all renderer instances share one format, and each new renderer
		 * rebuilds it.
		 */
		private static NumberFormat nf;
		public RampDataRenderer()
		{
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
			setForeground(Color.blue);
			
			// format for 3 to 4 places below decimal point
			nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(3);
			nf.setMaximumFractionDigits(4);
		}

		public void setValue(Object value)
		{
			// NumberFormat.format throws IllegalArgumentException when the value is not a Number.
			setText(nf.format(value));
		}
	}

	/**
	 * Shows that fraction-digit changes stay with one instance: calling getNumberInstance again
	 * returns the default settings.
	 */
	public static void main(String[] args){
		NumberFormat nf = NumberFormat.getNumberInstance();
		Util.pln("Default format min # decimal places = " + nf.getMinimumFractionDigits());
		Util.pln("Default format max # decimal places = " + nf.getMaximumFractionDigits());
		
		// change output
		nf.setMinimumFractionDigits(3);
		nf.setMaximumFractionDigits(4);
		Util.pln("Default format min # decimal places = " + nf.getMinimumFractionDigits());
		Util.pln("Default format max # decimal places = " + nf.getMaximumFractionDigits());
		
		// recreate to get original version again
		nf = NumberFormat.getNumberInstance();
		Util.pln("Default format min # decimal places = " + nf.getMinimumFractionDigits());
		Util.pln("Default format max # decimal places = " + nf.getMaximumFractionDigits());
	}
}
