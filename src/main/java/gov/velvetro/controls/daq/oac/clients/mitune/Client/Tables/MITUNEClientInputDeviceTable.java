package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;

import java.util.ArrayList;

/**
 * This class is used to create tables to display input devices.
 */
public class MITUNEClientInputDeviceTable extends MITUNEClientTable {

    private static final long serialVersionUID = 1L;
    private static final String[] COLUMN_NAMES = {"Index", "Device Name", "Min Value", "Max Value", "Min Value STD", "Max Value STD", "Masked"};

    /**
     * This is the constructor that is used to create tables to display input devices.
     *
     * @param rows          the number of rows
     *
     */
    public MITUNEClientInputDeviceTable(int rows) {
        // The order of COLUMN_NAMES fixes the column indexes used in setDevices and getDevices.
        // Changing it means changing both methods.
        super(COLUMN_NAMES, rows, COLUMN_NAMES.length);
        // Pins the index column at 50 pixels so it does not resize.
        getColumnModel().getColumn(0).setMinWidth(50);
        getColumnModel().getColumn(0).setMaxWidth(50);
    }

    /**
     * This is the method to set the devices
     * @param	devices	the devices
     */
    public void setDevices(MITUNEInputDevice[] devices) {
        // Rows past the end of devices have columns 1 to 6 cleared. Only column
        // 0 is filled for them.
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            setValueAt(i, i, 0);
            if(devices != null && i < devices.length) {
                setValueAt(devices[i].getAcnetDeviceName(), i, 1);
                setValueAt(devices[i].getMinimumValue(), i, 2);
                setValueAt(devices[i].getMaximumValue(), i, 3);
                setValueAt(devices[i].getMinimumValueStandardDeviation(), i, 4);
                setValueAt(devices[i].getMaximumValueStandardDeviation(), i, 5);
                setValueAt(devices[i].isMasked(), i, 6);
            } else {
                for (int j = 1; j < COLUMN_NAMES.length; ++j) {
                    setValueAt(null, i, j);
                }
            }
        }
    }
        
    /**
     * This is the method to get the devices
     * @return	the devices
     */
    public MITUNEInputDevice[] getDevices() throws IllegalArgumentException {
        // Commits any open edit so the model holds the typed value.
        stopAllCellEditing();
        ArrayList<MITUNEInputDevice> newList = new ArrayList<MITUNEInputDevice>();
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            // Column 1 must hold a String, columns 2 to 5 a Double, and column 6 a Boolean, or
            // columns 2 to 6 the edited strings. Otherwise the casts throw ClassCastException.
            String name = (String)getModel().getValueAt(i, 1);
            Double minimumValue = toDouble(getModel().getValueAt(i, 2));
            Double maximumValue = toDouble(getModel().getValueAt(i, 3));
            Double minimumValueStandardDeviation = toDouble(getModel().getValueAt(i, 4));
            Double maximumValueStandardDeviation = toDouble(getModel().getValueAt(i, 5));
            Boolean masked = toBoolean(getModel().getValueAt(i, 6));
            
            // Only rows with all six cells filled become devices. Partly filled rows are dropped
            // without notice.
            if(name != null && minimumValue != null && maximumValue != null && minimumValueStandardDeviation != null 
            && maximumValueStandardDeviation != null && masked != null) {
                newList.add(new MITUNEInputDevice(name, minimumValue, maximumValue, minimumValueStandardDeviation, maximumValueStandardDeviation, masked));
            }
        }
        return newList.toArray(new MITUNEInputDevice[newList.size()]);
    }
}
