package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEOutputDevice;

import java.util.ArrayList;

/**
 * This class is used to create tables to display output devices.
 */
public class MITUNEClientOutputDeviceTable extends MITUNEClientTable {

    private static final long serialVersionUID = 1L;
    private static final String[] COLUMN_NAMES = {"Index", "Device Name", "Min", "Max ", "Min STD", "Max STD", "Min Rate", "Max Rate", "Reference Source", "Masked"};

    /**
     * This is the constructor that is used to create tables to display output devices.
     *
     * @param rows          the number of rows
     *
     */
    public MITUNEClientOutputDeviceTable(int rows) {
        // The order of COLUMN_NAMES fixes the column indexes used in setDevices and getDevices.
        super(COLUMN_NAMES, rows, COLUMN_NAMES.length);
        // Pins the index column at 50 pixels.
        getColumnModel().getColumn(0).setMinWidth(50);
        getColumnModel().getColumn(0).setMaxWidth(50);
    }

    /**
     * This is the method to set the devices
     * @param	devices	the devices
     */
    public void setDevices(MITUNEOutputDevice[] devices) {
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            setValueAt(i, i, 0);
            // Rows past the end of devices have columns 1 to 9 cleared, so getDevices drops them.
            if(devices != null && i < devices.length) {
                setValueAt(devices[i].getAcnetDeviceName(), i, 1);
                setValueAt(devices[i].getMinimumValue(), i, 2);
                setValueAt(devices[i].getMaximumValue(), i, 3);
                setValueAt(devices[i].getMinimumValueStandardDeviation(), i, 4);
                setValueAt(devices[i].getMaximumValueStandardDeviation(), i, 5);
                setValueAt(devices[i].getMinimumReferenceRate(), i, 6);
                setValueAt(devices[i].getMaximumReferenceRate(), i, 7);
                setValueAt(devices[i].getReferenceSource(), i, 8);
                setValueAt(devices[i].isMasked(), i, 9);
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
    public MITUNEOutputDevice[] getDevices() throws IllegalArgumentException {
        // Commits any open edit so the model holds the typed value.
        stopAllCellEditing();
        ArrayList<MITUNEOutputDevice> newList = new ArrayList<MITUNEOutputDevice>();
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            // Column 1 must hold a String, columns 2 to 7 a Double, column 8 an Integer and column
            // 9 a Boolean, or columns 2 to 9 the edited strings. Otherwise the casts throw
            // ClassCastException.
            String name = (String)getModel().getValueAt(i, 1);
            Double minimumValue = toDouble(getModel().getValueAt(i, 2));
            Double maximumValue = toDouble(getModel().getValueAt(i, 3));
            Double minimumValueStandardDeviation = toDouble(getModel().getValueAt(i, 4));
            Double maximumValueStandardDeviation = toDouble(getModel().getValueAt(i, 5));
            Double minimumReferenceRate = toDouble(getModel().getValueAt(i, 6));
            Double maximumReferenceRate = toDouble(getModel().getValueAt(i, 7));
            Integer referenceSource = toInteger(getModel().getValueAt(i, 8));
            Boolean masked = toBoolean(getModel().getValueAt(i, 9));
            
            // Only rows with all nine cells filled become devices. Others are dropped.
            if(name != null && minimumValue != null && maximumValue != null && minimumValueStandardDeviation != null 
            && maximumValueStandardDeviation != null && masked != null && minimumReferenceRate != null
            && maximumReferenceRate != null && referenceSource != null) {
                // The constructor takes masked before the two rates and the reference source,
                // which differs from the column order.
                newList.add(new MITUNEOutputDevice(name, minimumValue, maximumValue, minimumValueStandardDeviation, maximumValueStandardDeviation, masked, minimumReferenceRate, maximumReferenceRate, referenceSource));
            }
        }
        return newList.toArray(new MITUNEOutputDevice[newList.size()]);
    }
}
