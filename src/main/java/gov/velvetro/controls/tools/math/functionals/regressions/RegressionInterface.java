/*
 * Gives a printable summary of a regression's coefficients.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public interface RegressionInterface {
     public String getCoefficients();
}
