/*
 * A DigitalCallback that adds a no-argument updateStatus notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateStatus extends gov.velvetro.controls.daq.callback.DigitalCallback
{
  public abstract void updateStatus();
}
