/*
 * Constraint placing the added component on BeamPositionLayout's right label axis, passing the
 * stored position on as given.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintRightLabel extends BeamPositionConstraintLabel
{
  public BeamPositionConstraintRightLabel(double position)
  {
    super(position);
  }
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addRightLabel(comp,position);
  }
}
