/*
 * A channel that also receives each new timed value.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

import gov.velvetro.controls.tools.timed.TimedNumber;

public interface DaqReadingChannel extends DaqChannel {
  void newData(TimedNumber data);
}
