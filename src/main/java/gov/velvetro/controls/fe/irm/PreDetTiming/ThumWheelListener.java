/*
 * Declares one callback, actionPreformed, that takes an ActionEvent.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import java.awt.event.ActionEvent;

public interface
ThumWheelListener
{
  public void actionPreformed(ActionEvent ev);
}
