/*
 * An AlarmCallback that adds a no-argument updateAlarmId notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateAlarmId extends gov.velvetro.controls.daq.callback.AlarmCallback
{
  public abstract void updateAlarmId();
}
