/*
 * An ExtraInfoCallback that adds a no-argument updateFamily notification.
 */
package gov.velvetro.controls.daq.callback;

public abstract interface UpdateFamily extends ExtraInfoCallback
{
  public abstract void updateFamily();
}
