/*
 * Callback that receives one timed number per call.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

import gov.velvetro.controls.tools.timed.TimedNumber;

public interface SettingListener {
  void newData(TimedNumber data);
}
