/*
 * A DigitalCallback that adds a no-argument updateBitStatusText notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateBitStatusText extends gov.velvetro.controls.daq.callback.DigitalCallback
{
  public abstract void updateBitStatusText();
}
