package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBHornData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Implementation of {@link MBHornData} specific to Main Booster Horn current devices.
 * Not for public consumption.
 * @see MBHornData
 * @see MBIRMImplError
 */
class MBHornImplError extends MBIRMImplError implements MBHornData {
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new instance. This private implementation is called from the
     * public subclass. This constructor should not be called directly; instead
     * use the factory methods {@link MBHornItem#buildMBIRMData(byte[], boolean, java.util.Date)}
     * and {@link MBHornItem#buildMBIRMData(AcnetException, boolean, java.util.Date)}.
     * @param e an exception
     * @param changed has this item changed since the last update
     * @param item the item that generated this update
     * @param date timestamp for this data
     * @see MBHornItem#buildMBIRMData(byte[], boolean, java.util.Date)
     * @see MBHornItem#buildMBIRMData(AcnetException, boolean, java.util.Date)
     */
    public MBHornImplError(AcnetException e, boolean changed, MBHornItem item, Date date) {
        // Error counterpart of MBHornImplData, built by MBHornItem.buildMBIRMData(AcnetException,
        // ...) so that both outcomes implement MBHornData.
        super(e,changed,item,date);
    }
}
