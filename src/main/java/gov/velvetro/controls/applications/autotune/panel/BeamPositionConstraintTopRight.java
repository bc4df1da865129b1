/*
 * Constraint that makes BeamPositionLayout put the added component in its top-right group.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintTopRight extends BeamPositionConstraint
{
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addTopRight(comp);
  }
}
