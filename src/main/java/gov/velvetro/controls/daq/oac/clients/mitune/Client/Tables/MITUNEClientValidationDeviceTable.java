/*
 * Shows validation devices in a fixed-size table of index, device name, minimum and maximum
 * values, their standard deviations and a masked flag, and reads them back. setDevices writes
 * devices into rows by position, and getDevices rebuilds devices from the rows after committing
 * any pending cell edit.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEValidationDevice;

import java.util.ArrayList;

public class MITUNEClientValidationDeviceTable extends MITUNEClientTable {
    private static final long serialVersionUID = 1L;
    /**
     * Column order must match the column indexes 0 to 6 used in setDevices and getDevices;
     * reordering names without changing those indexes would mismatch the cells.
     */
    private static final String[] COLUMN_NAMES = {
            "Index",
            "Device Name",
            "Min Value",
            "Max Value",
            "Min Value STD",
            "Max Value STD",
            "Masked"
        };

    public MITUNEClientValidationDeviceTable(int rowCount) {
        super(COLUMN_NAMES, rowCount, COLUMN_NAMES.length);
        // Equal minimum and maximum widths fix the index column at 50 pixels.
        getColumnModel().getColumn(0).setMinWidth(50);
        getColumnModel().getColumn(0).setMaxWidth(50);
    }

    /**
     * The row count set in the constructor bounds the rows written, so with 5 rows and 7 devices
     * the last 2 devices are not shown, and with 3 devices rows 3 and 4 are cleared.
     */
    public void setDevices(MITUNEValidationDevice[] devices) {
        for (int row = 0; row < getModel().getRowCount(); row++) {
            // The index column shows the zero-based row number, not anything from the device.
            setValueAt(row, row, 0);
            // Rows past the end of devices, or every row when it is null, get only an index; their
            // other cells are cleared.
            if (devices != null && row < devices.length) {
                setValueAt(devices[row].getAcnetDeviceName(), row, 1);
                setValueAt(devices[row].getMinimumValue(), row, 2);
                setValueAt(devices[row].getMaximumValue(), row, 3);
                setValueAt(devices[row].getMinimumValueStandardDeviation(), row, 4);
                setValueAt(devices[row].getMaximumValueStandardDeviation(), row, 5);
                setValueAt(devices[row].isMasked(), row, 6);
            } else {
                for (int col = 1; col < COLUMN_NAMES.length; col++) {
                    setValueAt(null, row, col);
                }
            }
        }
    }

    public MITUNEValidationDevice[] getDevices() throws IllegalArgumentException {
        
        // Commits an in-progress edit so the cell's value is in the model before it is read;
        // otherwise that edit would be missed.
        stopAllCellEditing();
        
        ArrayList<MITUNEValidationDevice> v = new ArrayList<MITUNEValidationDevice>();
        
        for (int row = 0; row < getModel().getRowCount(); row++) {
            // Numeric and masked cells may hold Doubles and Booleans or edited strings; any other type
            // throws ClassCastException.
            String deviceName = (String)getModel().getValueAt(row, 1);
            Double minimumValue = toDouble(getModel().getValueAt(row, 2));
            Double maximumValue = toDouble(getModel().getValueAt(row, 3));
            Double minimumValueStandardDeviation = toDouble(getModel().getValueAt(row, 4));
            Double maximumValueStandardDeviation = toDouble(getModel().getValueAt(row, 5));
            Boolean masked = toBoolean(getModel().getValueAt(row, 6));

            // A row with any empty cell, such as one cleared by setDevices, is skipped, so the
            // result keeps row order but may be shorter than the row count, or empty.
            if (deviceName != null && minimumValue != null && maximumValue != null && 
                minimumValueStandardDeviation != null && maximumValueStandardDeviation != null && masked != null) {
                v.add(new MITUNEValidationDevice(deviceName, minimumValue, maximumValue, minimumValueStandardDeviation, maximumValueStandardDeviation, masked));
            }
        }

        return v.toArray(new MITUNEValidationDevice[v.size()]);
    }
}
