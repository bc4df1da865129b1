package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.tools.math.functionals.Functional;

/**
 * This interface is to be implemented by GUI class providing means for
 * adjustment of the operator
 */

public interface FunctionalPanel {
  /**
   * Implementations expose the Functional being adjusted and accept a replacement.
   */
  public Functional getOperator();

  public void setOperator(Functional op);
}
