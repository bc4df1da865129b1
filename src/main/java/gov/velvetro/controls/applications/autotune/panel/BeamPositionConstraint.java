/*
 * Layout constraint whose dispatch hands a component to BeamPositionLayout's matching method.
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;

public abstract class BeamPositionConstraint
{
  public abstract void dispatch(Component comp, BeamPositionLayout layout);
}
