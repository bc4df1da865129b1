/*
 * Shows an AnalyzeData result list as a read-only Swing table with three columns: description,
 * numeric value and string value. The constructor sets the outer numRow and numCol, which the
 * inner model reads when it builds its cell array, so they must be set first. With no analysis or
 * an empty list, the table shows a single Bad Data cell instead.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class AnalyzeDataJTable extends JTable {
	TableModel model;
	private static final long serialVersionUID = 1L;
    int            numCol     = 0;
    int            numRow     = 0;
    public  Color darkGreen = PXIESlitScanner.darkGreen;
    AnalyzeData analyzeData;
	  boolean goodData = false;
	public AnalyzeDataJTable (AnalyzeData analyzeData) {
		super();
		this.analyzeData = analyzeData;
	
		numCol = 3;
		numRow = 0;
		if (analyzeData != null) {
		 numRow = analyzeData.calculatedData.size();
		}
		
		if (numRow > 0 && numCol > 0) {
			goodData = true;
		}
		else {
			numRow = 1;
			numCol  = 1;
			goodData = false;
		}
	
	    ArrayList list = null;
	    if(analyzeData != null)list = analyzeData.calculatedData;
		// A null list is passed only when goodData is false, and the model then returns before
		// reading it.
		setModel( new DataJTableModel(goodData, list, this ) );
		model = getModel();

		
		// numCol is 1 in the fallback case, matching the model's single column.
		for (int i = 0; i < numCol; i++) {
			getColumnModel().getColumn(i).setPreferredWidth(150);
		}
                  
		setShowGrid(false);
	}
	
	
    class DataJTableModel extends AbstractTableModel{
    	 private static final long serialVersionUID = 1L;
    	String [] columnNames;    
 		Object [][] data;
 		ArrayList<AnalysisDataItem> dataList;
 		boolean goodData;
 		JTable jTable;
 	 public  DataJTableModel(boolean goodData, ArrayList<AnalysisDataItem> dataList, JTable jTable) {
 		 this.goodData = goodData;
 		 this.dataList = dataList;
 		 this.jTable = jTable;
 		 columnNames = new String[numCol];
 		 data = new Object[numRow][numCol];
 		 if(!goodData) {
 			 columnNames[0] = "Bad Data";
 			 data[0][0] = "Bad Data";
 			 return;
 		 }
 		 
 		columnNames[0] = "Description";
 		columnNames[1] = "Data (Number)";
 		columnNames[2] = "Data (String)";
 		
 		
 		 for(int i=0; i<dataList.size(); i++) {
 			 AnalysisDataItem item = dataList.get(i);
 			 data[i][0] = item.description;
 			 // String values go to the third column with NaN in the numeric column; all other
 			 // values go to the second column with a blank string in the third.
 			 if(item.value instanceof String ) {
 				 data[i][1] = new Double(Double.NaN);
 				 data[i][2] = (String)item.value;
 			 }
 			 else {
 				data[i][1] = item.value;
 				data[i][2] = " ";
 			 }
 			
 		 }
 	}
    
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return data.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        return data[row][column];
    }

  
    /**
     * The column class comes from row 0, so column 1 takes the first item's value class (Double
     * for ion mass) and column 2 is String; row 0 must be filled.
     */
    public Class<?> getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Table editing never reaches this because no cell is editable; a direct call overwrites the
     * copied cell and notifies listeners.
     */
    public void setValueAt(Object value, int row, int column) {
    	
       
        data[row][column] = value;
        fireTableCellUpdated(row, column);
    }
}
    }
