/*
 * Constraint placing the added component on BeamPositionLayout's left label axis at the stored
 * position.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public class BeamPositionConstraintLeftLabel extends BeamPositionConstraintLabel
{
  public BeamPositionConstraintLeftLabel(double position)
  {
    super(position);
    // Only positions from −1 to 1 inclusive are accepted; others throw.
    if(position<-1d||position>1d) throw new IllegalArgumentException("Illegal axis label position: "+position);
  }
  public void dispatch(Component comp, BeamPositionLayout layout)
  {
    layout.addLeftLabel(comp,position);
  }
}
