/*
 * Has the same shape as the RampDevice473 listener, but for the RampDevice type.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.rampdevice.RampDevice;

public interface RampDeviceUpdateInterface {
   public void rampDeviceUpdate(RampDevice rampDevice, boolean valueChanged, boolean statusChanged);

}
