/*
 * Exposes a double[][] of ramp rows to a Swing JTable, formats each cell to four decimals, and
 * lets only columns 1 to 3 be edited. The array is held by reference, so edits write straight into
 * it. setValueAt checks the text and updates the dependent columns, then hands the whole array to
 * the parent's resetTableData and resetPlot. The fire methods are overridden to only print, so the
 * refresh after an edit comes from those parent calls.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class RecyclerTableModel extends AbstractTableModel{
	public static boolean classBugs = true;
	public static int bugLevel = 0;
	public static DecimalFormat nf3Log = new DecimalFormat("###0.0000");
	private double[][] data;
	String[] header;
	private RecyclerOrbit parent;
	
	public RecyclerTableModel(double[][] dd, String[] hh,RecyclerOrbit pp){
		data = dd;
		header = hh;
		parent = pp;
	}
	
	
	@Override
	public int getColumnCount() {
		// Columns come from header, so data rows may hold more columns than are shown.
		return header.length;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public void fireTableCellUpdated(int row, int column) {
		pt("fire cell update row="+row+" col="+column);
	}

	@Override
	public void fireTableRowsInserted(int firstRow, int lastRow) {
		pt("fire table rows inserted first="+firstRow + " last="+lastRow);
	}

	@Override
	public void fireTableRowsUpdated(int firstRow, int lastRow) {
		pt("table rows updated first = "+firstRow + " lastRow="+lastRow );
	}

	@Override
	public void fireTableRowsDeleted(int firstRow, int lastRow) {
		pt("fire table rows deleted first="  + firstRow + " lastRow="+ lastRow);
	}

	@Override
	public void fireTableChanged(TableModelEvent e) {
		pt("fire table changed "+ e);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		pt("cell "+ rowIndex+" , " + columnIndex + " editable");
		if(columnIndex==1 || columnIndex==2 || columnIndex==3){
			return true;
		}
		return false;
	}

	@Override
	public String getColumnName(int column) {
		return header[column];
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		pt("new::set value " + aValue + " at " + rowIndex + " , " + columnIndex);
		double dd;
		//check if the new value is double digit
		try{
			// A cast or parse failure falls to the catch, which shows a dialog and leaves data
			// unchanged.
			String ss=(String)aValue;
			if(!ss.matches("-?\\d*.?\\d*")){
				JOptionPane.showMessageDialog(parent,"input value " + aValue + " is not a valid double value.\nTry again.");
				super.setValueAt(data[rowIndex][columnIndex]+"", rowIndex, columnIndex);
				return;
			}
			dd = Double.parseDouble((String)aValue);
		}catch(Exception ex){
			ex.printStackTrace();
			JOptionPane.showMessageDialog(parent,"Invalid input value,Try agin");
			return;
		}

		if( dd != data[rowIndex][columnIndex]) {
			RecyclerOrbit.setMessage("table data changed at row "+ rowIndex + " ,column " + columnIndex + " from " + data[rowIndex][columnIndex] + " to "+ dd);
			
			//two parts need to be sync: sequence time column 1 and length column 2
			double d1, d2;
			switch(columnIndex){
			// Example: with cumulative times 1, 3, 6, setting row 1 to 4 gives lengths 3 and 2 for
			// rows 1 and 2, while 7 is refused. A next row of 0 means there is no upper bound, and
			// that row is left alone.
			case 1: //sequence time change; must stay between the two around
				d1 = rowIndex - 1 < 0 ? 0 : data[rowIndex -1][1];//left
				d2 = rowIndex + 1 >= data.length ? dd : data[rowIndex + 1][1];// right input
				
				if(dd < d1 || (d2 != 0 && dd > d2)) {
					JOptionPane.showMessageDialog(parent,"Update fail.\nNew input data should within scope ("+d1+","+d2+").\nTry again.");
					return;
				}
				// two part update. left and right
				
				data[rowIndex][2] = dd - d1;
				// Column 4 is column 3 over the length, or 0 when the length is 0.0001 or less.
				data[rowIndex][4] = data[rowIndex][2] > 0.0001 ? data[rowIndex][3]/data[rowIndex][2] : 0;
				
				if(rowIndex + 1 < data.length && d2!=0){
					data[rowIndex+1][2] = d2 - dd;
					data[rowIndex+1][4] = data[rowIndex+1][2] > 0.0001 ? data[rowIndex+1][3]/data[rowIndex+1][2] : 0;
				}
				break;
			case 2://time span update
				d1 = rowIndex==0 ? 0 : data[rowIndex-1][1];
				data[rowIndex][1] = dd + d1;
				data[rowIndex][2] = dd;
				data[rowIndex][4] = dd > 0.0001 ? data[rowIndex][3]/dd : 0;
				
				// if length changed, everyone else should update
				// first accumulatively
				
				for(int i = rowIndex+1; i<RecyclerConstant.ARRAY_LENGTH; i++){
					// With cumulative times 1, 3, 6 and lengths 1, 2, 3, setting row 1 to 4 gives
					// cumulative 5, then 8. The walk stops at a row whose two time columns are
					// both 0, and it assumes at least ARRAY_LENGTH rows.
					if(data[i][1]==0 && data[i][2]==0)
						break;
					d1 = data[i-1][1];
					d2 = data[i][2];
					data[i][1] = d1 + d2;
				}//for i
				break;
			case 3: //dV correction
				// Only the slope follows a value edit; the times stay as they are.
				data[rowIndex][4] = data[rowIndex][2] > 0.0001 ? dd/data[rowIndex][2] : 0;
				break;
			default:
				return;
			}//switch column to modify.
			
			// The edited cell is stored last, after the cells derived from it.
			data[rowIndex][columnIndex] = dd;
			parent.resetTableData(data);
			parent.resetPlot(data);
		}//data changed
		pt("new data[][] = " + data[rowIndex][columnIndex]);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows or columns past the data or header return null instead of throwing.
		if(data==null || rowIndex >= data.length || columnIndex >= header.length)
			return null;
		
		return nf3Log.format(data[rowIndex][columnIndex]);
	}
	
	/**
	 * Replaces the held array without notifying any listener.
	 */
	public void resetData(double[][] dd){
		pt("tableModel reset data");
		data = dd;
	}
	public double[][] getDataArray(){
		return data;
	}
	
	public static void pt(String msg){
		if(classBugs){
			System.out.println(msg);
		}
	}
	public static final long serialVersionUID=321;
}//class
