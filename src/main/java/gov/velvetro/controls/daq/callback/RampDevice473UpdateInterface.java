/*
 * Receives an updated RampDevice473, with flags that say whether its value or status changed.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.rampdevice.RampDevice473;

public interface RampDevice473UpdateInterface {
   public void rampDeviceUpdate(RampDevice473 rampDevice, boolean valueChanged, boolean statusChanged);

}
