/*
 * Constraint that routes the added component to BeamPositionLayout's lower axis, the group filled
 * by addBpm.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintBpm extends BeamPositionConstraint
{
  public BeamPositionConstraintBpm() { }
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addBpm(comp);
  }
}
