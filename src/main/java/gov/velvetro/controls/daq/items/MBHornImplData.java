package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBHornData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link MBHornData} specific to Main Booster Horn current devices.
 * Not for public consumption.
 * @see MBHornData
 * @see MBIRMImplData
 */
class MBHornImplData extends MBIRMImplData implements MBHornData {
    private static final long serialVersionUID = 1L;

    /**
     * Maps channel number to device scaling for the horn readings. Only channels 0 to 4 are
     * mapped; any other channel gets null from getScaling and is skipped when data is loaded.
     */
    private static final Map<Integer,DeviceScaling> scaling;
    static {
        Map<Integer,DeviceScaling> s = new HashMap<Integer,DeviceScaling>(65);
        try {
            s.put(new Integer(0),new DeviceScaling("E:THCURR"));
            s.put(new Integer(1),new DeviceScaling("E:SLINE1"));
            s.put(new Integer(2),new DeviceScaling("E:SLINE2"));
            s.put(new Integer(3),new DeviceScaling("E:SLINE3"));
            s.put(new Integer(4),new DeviceScaling("E:SLINE4"));
        }
        catch(AcnetException e) {
            // This only fails when assertions are enabled. Otherwise the entries put before the
            // failing device stay in the map, and the later channels have no scaling.
            assert false: "Unable to get scaling info: " + e;
        }
        scaling = s;
    }

    /**
     * Construct a new instance. This private implementation is called from the
     * public subclass. This constructor should not be called directly; instead
     * use the factory methods {@link MBHornItem#buildMBIRMData(byte[], boolean, java.util.Date)}
     * and {@link MBHornItem#buildMBIRMData(AcnetException, boolean, java.util.Date)}.
     * @param data byte array containing processed data
     * @param changed has this item changed since the last update
     * @param item the item that generated this update
     * @param date timestamp for this data
     * @see MBHornItem#buildMBIRMData(byte[], boolean, java.util.Date)
     * @see MBHornItem#buildMBIRMData(AcnetException, boolean, java.util.Date)
     */
    public MBHornImplData(byte[] data, boolean changed, MBHornItem item, Date date) {
        super(data,changed,item,date);
    }

    protected DeviceScaling getScaling(int channel) {
        return scaling.get(new Integer(channel));
    }

    protected int getTypeCode() {
        // Must equal the type code stored after each pulse header, which the parent constructor
        // asserts.
        return 4;
    }
}
