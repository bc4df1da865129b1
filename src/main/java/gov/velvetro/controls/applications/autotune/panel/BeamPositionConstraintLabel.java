/*
 * Base for axis-label constraints; keeps the label position for the subclasses' dispatch.
 */
package gov.velvetro.controls.applications.autotune.panel;

public abstract class BeamPositionConstraintLabel extends BeamPositionConstraint
{
  protected double position=0d;
  protected BeamPositionConstraintLabel(double position)
  {
    this.position=position;
  }
}
