/*
 * Shows recorded DAQ readings as a read-only table, with one column per device name and one row
 * per data point, taken from a list of lists of device-to-reading maps. The constructor counts
 * rows and columns, then builds the inner model, which reads those counts from the enclosing table
 * and copies every reading into a fixed array. Missing or empty input gives a one-cell table that
 * reads "Bad Data".
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ScanDataJTable extends JTable {
    TableModel model;
    private static final long serialVersionUID = 1L;
    int numCol = 0;
    int numRow = 0;
    public Color darkGreen = PXIESlitScanner.darkGreen;

    ArrayList<String> devices;
    ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> dataList ;
    boolean goodData = false;

    public ScanDataJTable(ArrayList<String> devices,ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> dataList) {
        this.devices = devices;
        this.dataList = dataList;

        numCol = 0;
        if(devices != null) {
            numCol = devices.size();
        }
        numRow = 0;
        // The row count is the sum of the inner list sizes: lists of 3 and 4 points give 7 rows,
        // and null inner lists add nothing.
        for(int iErrorNumber = 0;dataList != null && iErrorNumber < dataList.size();++iErrorNumber) {
            ArrayList<Hashtable<String,DAQDataPoint>> dataHash = null;
            if(dataList != null) {
                dataHash = dataList.get(iErrorNumber);
            }
            if(dataHash != null) {
                numRow += dataHash.size();
            }
        }

        if(numRow > 0 && numCol > 0) {
            goodData = true;
        }
        else {
            // The table falls back to 1 by 1 so the model arrays have one cell to hold the "Bad
            // Data" message.
            numRow = 1;
            numCol = 1;
            goodData = false;
        }

        setModel(new DataJTableModel(goodData,devices,dataList,this));
        model = getModel();
        //set column width
        for(int iCol = 0;iCol < numCol;++iCol) {
            // In the bad-data case numCol is 1, so this sets the width of the single message
            // column.
            getColumnModel().getColumn(iCol).setPreferredWidth(150);
        }

        setShowGrid(false);
    }

    class DataJTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        String columnNames[];
        Object data[][];
        boolean goodData;

        ArrayList<String> devices;
        ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> dataList ;
        JTable jTable;

        public DataJTableModel(boolean goodData,ArrayList<String> devices,
            ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> dataList,
            JTable jTable) {
            this.goodData = goodData;
            this.devices = devices;
            this.dataList = dataList;
            this.jTable = jTable;

            // The arrays are sized from the enclosing table's numRow and numCol, so those counts
            // must be set before the model is built.
            columnNames = new String[numCol];
            data = new Object[numRow][numCol];
            if(goodData == false) {
                String message = "Bad Data";
                columnNames[0] = message;
                data[0][0] = message;
                return;
            }
            for(int iCol = 0;iCol < numCol;++iCol) {
                columnNames[iCol] = new String(devices.get(iCol));
            }

            int iRow = 0;
            // iRow keeps counting across the inner lists, so rows follow list order, then point
            // order within each list.
            for(int iErrorNumber = 0;iErrorNumber < dataList.size();++iErrorNumber) {
                ArrayList<Hashtable<String,DAQDataPoint>> dataHash = dataList.get(iErrorNumber);
                for(int iData = 0;dataHash != null && iData < dataHash.size();++iData,++iRow) {
                    Hashtable<String,DAQDataPoint> hash = dataHash.get(iData);
                    for(int iCol = 0;iCol < numCol;++iCol) {
                        DAQDataPoint daqDataPoint = hash.get(new String(devices.get(iCol)));
                        // A device missing from a point's map is shown as -100000.
                        double reading = -100000.;
                        if(daqDataPoint != null) {
                            reading = daqDataPoint.reading;
                        }
                        data[iRow][iCol] = Double.valueOf(reading);
                    }
                }
            }

        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int row,int col) {
            return data[row][col];
        }

        public Class<?> getColumnClass(int c) {
            // The column type is taken from row 0: Double for good data, String for the bad-data
            // message. JTable uses this type to choose the cell renderer.
            return getValueAt(0,c).getClass();
        }

        /**
         * Every cell reports itself as not editable, so the table's own editing never calls
         * setValueAt.
         */
        public boolean isCellEditable(int row,int col) {
            //no cell is editable
            return false;
        }

        public void setValueAt(Object value,int row,int column) {
            data[row][column] = value;
            fireTableCellUpdated(row,column);
        }
    }

}
