/*
 * Adds to Scalable a way to scale raw bytes straight into a GenericRMITransferValue.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.util.AcnetException;

public interface GenericRMITransferValueScalable extends Scalable {
    GenericRMITransferValue scaleToGenericRMITransferValue(byte[] data, int offset, int itemSize) throws AcnetException;
}
