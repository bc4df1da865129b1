package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Receives every non-pending update from JpypeMonitor, keyed by device name.
 */
public interface JpypeMonitorCallback {

   // Implemented by the Python caller to receive data updates
   public void dataChanged(String device, TimedNumber data);

}
