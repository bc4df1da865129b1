/*
 * Constraint that makes BeamPositionLayout take the added component as its centre panel.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintPanel extends BeamPositionConstraint
{
  public BeamPositionConstraintPanel() { }
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addPanel(comp);
  }
}
