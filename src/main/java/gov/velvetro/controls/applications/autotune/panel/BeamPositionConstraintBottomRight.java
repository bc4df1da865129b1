/*
 * Constraint that makes BeamPositionLayout put the added component in its bottom-right group.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintBottomRight extends BeamPositionConstraint
{
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addBottomRight(comp);
  }
}
