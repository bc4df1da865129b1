/*
 * An AlarmCallback that adds a no-argument updateAnalogAlarm notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateAnalogAlarm extends gov.velvetro.controls.daq.callback.AlarmCallback
{
  public abstract void updateAnalogAlarm();
}
