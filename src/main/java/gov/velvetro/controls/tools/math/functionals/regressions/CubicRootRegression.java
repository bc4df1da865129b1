/*
 * Passes one third to the PowRegression constructor and adds nothing else.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class CubicRootRegression extends PowRegression {
	public CubicRootRegression () {
		super (1./3.);
	}
}
