package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This class is used to create tables to display the nominals.
 */
public class MITUNEClientNominalsTable extends MITUNEClientTable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the constructor that is used to create tables to display the nominals.
     *
     * @param rows          the number of rows
     * @param columns       the number of columns
     *
     */
    public MITUNEClientNominalsTable(int rows, int columns) {
        // No names are passed to the model, so the headers are set on each TableColumn below.
        super(new String[] { }, rows, columns);
        for (int i = 0; i < rows; ++i) {
            setValueAt(i, i, 0);
        }
        for (int j = 0; j < columns; ++j) {
            if(j == 0) {
                getColumnModel().getColumn(j).setHeaderValue("Index");
            }
            else if(j == 1) {
                getColumnModel().getColumn(j).setHeaderValue("Device");
            }
            else {
                // Columns from index 2 on are headed with a zero-based nominal set number: column
                // 2 shows 0 and column 5 shows 3.
                getColumnModel().getColumn(j).setHeaderValue(j - 2);
            }
        }
        // The table needs at least two columns. With fewer, getColumn(1) throws
        // ArrayIndexOutOfBoundsException.
        getColumnModel().getColumn(0).setMinWidth(50);
        getColumnModel().getColumn(0).setMaxWidth(50);
        getColumnModel().getColumn(1).setMinWidth(100);
        getColumnModel().getColumn(1).setMaxWidth(100);
    }

    /**
     * This is the method to set the device names
     * @param	devices	the devices
     */
    public void setDevices(MITUNEInputDevice[] devices) {
        if(devices != null) {
            // devices must not have more entries than the table has rows.
            for (int i = 0; i < devices.length; ++i) {
                setValueAt(devices[i].getAcnetDeviceName(), i, 1);
            }
        }
    }
        
    /**
     * This is the method to set the nominals
     * @param	nominals	the nominals
     */
    public void setNominals(double[][] nominals) {
        // The nominal columns are cleared first, so values of an earlier, larger set do not stay.
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            for (int j = 2; j < getModel().getColumnCount(); ++j) {
                setValueAt(null, i, j);
            }
        }
        if(nominals != null) {
            for (int i = 0; i < nominals.length; ++i) {
                for(int j = 0; j < nominals[i].length; ++j) {
                    // Each inner array fills one column from the top, so the data is transposed:
                    // nominals[1][3] goes to row 3, column 3.
                    setValueAt(nominals[i][j], j, i + 2);
                }
            }
        }
    }
        
    /**
     * This is the method to get the nominals
     * @return	the nominals
     */
    public double[][] getNominals() throws IllegalArgumentException {
        stopAllCellEditing();
        ArrayList<double[]> newList = new ArrayList<double[]>();
        // Reads the table column by column from column 2, which reverses the layout written by
        // setNominals.
        for (int j = 2; j < getModel().getColumnCount(); ++j) {
            ArrayList<Double> innerNewList = new ArrayList<Double>();
            for (int i = 0; i < getModel().getRowCount(); ++i) {
                Double v = toDouble(getValueAt(i, j));
                // Empty cells before the first value are skipped. A column holding empty, 1.0,
                // 2.0, empty, 3.0 yields {1.0, 2.0}.
                if(v != null) {
                    innerNewList.add(v);
                }
                else if(innerNewList.size() > 0) {
                    break;
                }
            }
            // a column ends at its first empty cell after values or at the last row
            if(innerNewList.size() > 0) {
                newList.add(ArrayUtils.toPrimitive(innerNewList.toArray(new Double[innerNewList.size()])));
            }
        }
        return newList.toArray(new double[newList.size()][]);
    }
}
