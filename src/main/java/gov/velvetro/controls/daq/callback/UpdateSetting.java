/*
 * An AnalogCallback that adds a no-argument updateSetting notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateSetting extends AnalogCallback
{
  public abstract void updateSetting();
}
